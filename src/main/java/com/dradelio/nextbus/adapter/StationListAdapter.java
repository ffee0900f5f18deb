/*
 * Shows the stations of one bus line as rows with their order number and a collect icon, and lets
 * the user collect or uncollect a station by tapping its row. A tap flips the station's isCollect
 * flag, updates the row's icons, shows a tip and sends a save or cancel task through
 * MainActivity.myBinder. callService first fills the shared LineInfo with that station's name,
 * order number and direction. The adapter keeps the caller's station list by reference, and
 * refreshAllItem swaps in a new list and, if one is given, a new line.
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

import com.dradelio.nextbus.MainActivity;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.db.LineInfo;
import com.dradelio.nextbus.db.StationInfo;
import com.dradelio.nextbus.service.Task;
import com.dradelio.nextbus.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公交线路信息adapter
 */
public class StationListAdapter extends BaseAdapter {
	/**
	 * Held by reference, so the isCollect changes made in onClick are made on the caller's
	 * StationInfo objects.
	 */
	List<StationInfo> stationList;
	LayoutInflater inflater = null;
	/**
	 * Number background: index 0 is the plain look, index 1 the highlighted look for clicked or
	 * collected stations.
	 */
	int[] number_bg = { R.drawable.s_bg, R.drawable.bus_num };
	LineInfo line;
	/**
	 * Collect icon: index 0 is not collected, index 1 is collected.
	 */
	int[] collect = { R.drawable.realtime_collect,
			R.drawable.realtime_collect1 };
	Activity activity;

	public StationListAdapter(Activity activity,
			List<StationInfo> stationList, LineInfo line) {
		this.activity = activity;
		this.stationList = stationList;
		this.line = line;
		this.inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public int getCount() {
		return stationList == null ? 0 : stationList.size();
	}

	@Override
	public StationInfo getItem(int position) {
		return stationList == null || stationList.size() == 0 ? null
				: stationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null line keeps the previous one; a null list makes getCount return 0.
	 */
	public void refreshAllItem(List<StationInfo> list, LineInfo line) {
		this.stationList = list;
		if (line != null) {
			this.line = line;
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder mHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_station, null);
			mHolder = new ViewHolder();
			mHolder.relativeLayout1 = (RelativeLayout) view
					.findViewById(R.id.relativeLayout1);
			mHolder.stationName = (TextView) view.findViewById(R.id.name_s);
			mHolder.number_s = (TextView) view.findViewById(R.id.number_s);
			mHolder.yesIv = (ImageView) view.findViewById(R.id.yes_IV);
			view.setTag(mHolder);
		} else {

			mHolder = (ViewHolder) view.getTag();
		}

		final StationInfo station = getItem(position);
		
		// Defaults are set first because recycled rows still carry the look of the last station
		// shown in them.
		mHolder.number_s.setBackgroundResource(number_bg[0]);
		mHolder.stationName.setText(station.getStationName());
		mHolder.number_s.setText(station.getOrderNo() + "");
		mHolder.yesIv.setImageResource(collect[0]);
		if (station.getIsClick() == 1) {
			mHolder.number_s.setBackgroundResource(number_bg[1]);
		} else {
			mHolder.number_s.setBackgroundResource(number_bg[0]);
		}
		// Collecting overrides the click state. Example: isClick 0 and isCollect 1 give the
		// bus_num background and the realtime_collect1 icon.
		if (station.getIsCollect() == 1) {
			mHolder.yesIv.setImageResource(collect[1]);
			mHolder.number_s.setBackgroundResource(number_bg[1]);
		}

		// A new listener is set on every bind, so a recycled row acts on the station now at this
		// position.
		mHolder.relativeLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collected stations are uncollected (task flag 1) and others are collected (task
				// flag 2); the icons are set at once and notifyDataSetChanged then redraws from
				// the updated flag.
				if (station.getIsCollect() == 1) {
					mHolder.yesIv.setImageResource(collect[0]);
					mHolder.number_s.setBackgroundResource(number_bg[0]);

					Utils.showTips(R.drawable.tips_smile, "取消收藏", activity);
					stationList.get(position).setIsCollect(0);
					notifyDataSetChanged();
					callService(station, 1);

				} else {
					mHolder.yesIv.setImageResource(collect[1]);
					mHolder.number_s.setBackgroundResource(number_bg[1]);

					Utils.showTips(R.drawable.tips_smile, "收藏成功", activity);
					stationList.get(position).setIsCollect(1);
					notifyDataSetChanged();
					callService(station, 2);

				}

			}
		});

		return view;
	}

	/**
	 * 取消收藏 1；收藏 2；
	 */
	private void callService(StationInfo station, int flag) {
		// Changes the line object shared by all rows, so the task carries this station's details.
		// The map key is "cancelLine" for flag 1 and "collectLine" for flag 2; any other flag
		// sends no task.
		line.setStation(station.getStationName());
		line.setRecord(station.getOrderNo());
		line.setDirection(station.getDirection());
		Map<String, LineInfo> map = new HashMap<String, LineInfo>();
		if (flag == 1) {
			map.put("cancelLine", line);
			MainActivity.myBinder.callMethod(new Task(Task.TASK_CANCEL_COLLECT, map));
		} else if (flag == 2) {
			map.put("collectLine", line);
			MainActivity.myBinder.callMethod(new Task(Task.TASK_SAVE_COLLECT, map));
		}
	}

	static class ViewHolder {
		RelativeLayout relativeLayout1;
		TextView stationName, number_s;
		ImageView yesIv;

	}
}
