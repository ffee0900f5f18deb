/*
 * Lists transfer queries as origin and destination rows, with one extra row at the end. That extra
 * row shows a clear layout when there are entries and is fully hidden when the list is empty. Rows
 * are recycled through a ViewHolder kept in the view's tag.
 */
package com.dradelio.nextbus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradelio.nextbus.R;
import com.dradelio.nextbus.db.TransferInfo;

import java.util.ArrayList;

public class TransferAdapter extends BaseAdapter {
	Activity activity;
	LayoutInflater inflater = null;
	private ArrayList<TransferInfo> list;

	public TransferAdapter(Activity activity, ArrayList<TransferInfo> list) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.list = list;

	}

	@Override
	public int getCount() {
		// One extra slot for the trailing row. Example: 3 entries give a count of 4, where
		// positions 0 to 2 are data rows and position 3 is the trailer.
		return list.size()+1;
	}

	@Override
	public TransferInfo getItem(int position) {
		return list == null || list.size() == 0 ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_transfer, null);
			holder = new ViewHolder();
			holder.origin = (TextView) view.findViewById(R.id.origin);
			holder.destination = (TextView) view.findViewById(R.id.destination);
			holder.infoLayout = (RelativeLayout) view
					.findViewById(R.id.infoLayout);
			holder.clearLayout = (RelativeLayout) view
					.findViewById(R.id.clearLayout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Position list.size() is the trailing row, so getItem is only called for positions
		// holding an entry.
		if (position!=list.size()) {
			TransferInfo info = getItem(position);
			holder.origin.setText("起点:\t" + info.getOrigin());
			holder.destination.setText("终点:\t" + info.getDestination());
			holder.infoLayout.setVisibility(View.VISIBLE);
			 // Hidden here because a recycled view may last have been the trailing clear row.
			 holder.clearLayout.setVisibility(View.GONE);
		} else {
			// With no entries the count is 1 and that single row shows neither layout.
			if (list.size()==0) {
				holder.clearLayout.setVisibility(View.GONE);
				holder.infoLayout.setVisibility(View.GONE);
			} else {
				holder.infoLayout.setVisibility(View.GONE);
				holder.clearLayout.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	/**
	 * Caches the row's two text views and two layouts so recycled rows skip findViewById.
	 */
	static class ViewHolder { 
		TextView origin,destination;
		RelativeLayout clearLayout ,infoLayout;

	}
}
