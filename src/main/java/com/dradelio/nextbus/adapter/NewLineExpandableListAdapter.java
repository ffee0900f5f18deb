/*
 * Shows one bus line as an expandable list: each station in StationList is a group row that draws
 * its piece of the route, its stop marker and the buses at it, and every group has exactly one
 * child row listing up to three approaching buses. currentP is the rider's current station; route
 * segments from there onward take the first colour of color and earlier ones the second.
 * getGroupView rebuilds the shared lessThanThisP list on every call and getChildView reads it, so
 * a child row shows whatever the last group view left there. refresh swaps in new data and
 * redraws, and tapping a row's collect icon flips the station's collected flag and sends a save or
 * cancel task through callService.
 */
package com.dradelio.nextbus.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradelio.nextbus.MainActivity;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.activity.NewRealTime;
import com.dradelio.nextbus.db.LineInfo;
import com.dradelio.nextbus.db.RealBus;
import com.dradelio.nextbus.db.StationInfo;
import com.dradelio.nextbus.service.Task;
import com.dradelio.nextbus.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewLineExpandableListAdapter extends BaseExpandableListAdapter {
	String TAG = "NewLineExpandableListAdapter";
	LayoutInflater inflater = null;
	/**
	 * Compared both with group positions and with a bus's OrderNo minus one.
	 */
	int currentP; // 当前所在站台
	
	int busNum = 0;
	int isWaitBus = 0; //判断是否等车
	StationInfo station;
	
	/**
	 * piont[0] marks the last station and piont[1] the current one; color[0] paints segments from
	 * the current stop on, color[1] is the default.
	 */
	int[] piont = { R.drawable.stop_p1, R.drawable.my_p1 };
	int[] color = { Color.parseColor("#2481c6"), Color.parseColor("#808080") };
	/**
	 * background[0] is used for the first station and stations before the current one,
	 * background[1] for stations after it.
	 */
	int[] background = { R.drawable.line_bg2, R.drawable.bus_num };
	/**
	 * bus[0] is shown when a bus's OrderNo-1 is beyond currentP, bus[1] otherwise; collect[0]
	 * means clickable but not collected, collect[1] collected.
	 */
	int[] bus = { R.drawable.ly_bus, R.drawable.ly_bus1 };
	int[] collect = { R.drawable.realtime_collect, R.drawable.realtime_collect1 };

	List<StationInfo> StationList; // 公交站台信息
	/**
	 * Buses whose OrderNo-1 is at most currentP, ordered by sortBus with the highest OrderNo
	 * first; refilled by each getGroupView call and read by getChildView.
	 */
	List<RealBus> lessThanThisP = new ArrayList<RealBus>();
	List<RealBus> busList = new ArrayList<RealBus>();
	Activity activity ;

	public NewLineExpandableListAdapter(Activity activity, List<RealBus> busList,
			List<StationInfo> StationList, int currentP ) {
		this.activity=activity;
		this.inflater = LayoutInflater.from(activity);
		this.busList = busList;
		this.currentP = currentP;
		this.StationList = StationList;
	}

	/**
	 * Null lists keep the previous ones but currentP is always replaced; the redraw calls
	 * getGroupView again, which refills lessThanThisP from the new data.
	 */
	public void refresh(List<RealBus> busList, List<StationInfo> StationList, int currentP ) {
		if (busList != null)
			this.busList = busList;
		if (StationList != null)
			this.StationList = StationList;
		this.currentP = currentP;
		notifyDataSetChanged();
	}

	// 子View
	static class ViewHolderC {
		View way_line; // 线
		TextView distanceTv1,distanceTv2,distanceTv3;
		TextView timeTv1,timeTv2,timeTv3;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderC mHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_new_line_child, null);
			mHolder = new ViewHolderC();

			mHolder.distanceTv1 = (TextView) convertView.findViewById(R.id.distanceTv1);
			mHolder.distanceTv2 = (TextView) convertView.findViewById(R.id.distanceTv2);
			mHolder.distanceTv3 = (TextView) convertView.findViewById(R.id.distanceTv3);
			
			mHolder.timeTv1=(TextView) convertView.findViewById(R.id.timeTv1);
			mHolder.timeTv2=(TextView) convertView.findViewById(R.id.timeTv2);
			mHolder.timeTv3=(TextView) convertView.findViewById(R.id.timeTv3);
			mHolder.way_line = convertView.findViewById(R.id.way_line);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolderC) convertView.getTag();
		}

		// Every visibility is reset first because convertView may be a recycled row whose time
		// labels were shown earlier.
		mHolder.way_line.setVisibility(View.VISIBLE);
		mHolder.timeTv1.setVisibility(View.GONE);
		mHolder.timeTv2.setVisibility(View.GONE);
		mHolder.timeTv3.setVisibility(View.GONE);
		
		// When the current stop is the last station there is no route below it, so the connecting
		// line is hidden.
		if (getGroupCount() - 1 == currentP)
			mHolder.way_line.setVisibility(View.INVISIBLE);

		// Each of the three slots follows one rule: no bus at that index or a null toNextStop
		// shows 暂无信息, an empty toNextStop shows dots, otherwise the distance is shown and the time
		// label appears only when toNextStopTime is neither empty nor the literal text null. With
		// two buses, slots one and two show their data and slot three shows 暂无信息.
		if (lessThanThisP.size() > 0){
			if (lessThanThisP.get(0).toNextStop==null){
				mHolder.distanceTv1.setText("暂无信息");
			}else{
				if (!lessThanThisP.get(0).toNextStop.equals("")){
					 mHolder.distanceTv1.setText(lessThanThisP.get(0).toNextStop);
					 if(!lessThanThisP.get(0).toNextStopTime.equals("")&&!lessThanThisP.get(0).toNextStopTime.equals("null")){
						 mHolder.timeTv1.setVisibility(View.VISIBLE);
						 mHolder.timeTv1.setText(lessThanThisP.get(0).toNextStopTime);
					 }
				 }			else
				 mHolder.distanceTv1.setText(". . . .");
			}
		}else
			mHolder.distanceTv1.setText("暂无信息");
		
		if (lessThanThisP.size() > 1){
			if (lessThanThisP.get(1).toNextStop==null){
				mHolder.distanceTv2.setText("暂无信息");
			}else{
				if (!lessThanThisP.get(1).toNextStop.equals("")){
					 mHolder.distanceTv2.setText(lessThanThisP.get(1).toNextStop);
					 if(!lessThanThisP.get(1).toNextStopTime.equals("")&&!lessThanThisP.get(1).toNextStopTime.equals("null")){
						 mHolder.timeTv2.setVisibility(View.VISIBLE);
						 mHolder.timeTv2.setText(lessThanThisP.get(1).toNextStopTime);
					 }
				 }
				else
					 mHolder.distanceTv2.setText(". . . .");
			}
		}else
			mHolder.distanceTv2.setText("暂无信息");
		
		if (lessThanThisP.size() > 2){
			if (lessThanThisP.get(2).toNextStop==null){
				mHolder.distanceTv3.setText("暂无信息");
			}else{
				if (!lessThanThisP.get(2).toNextStop.equals("")){
					 mHolder.distanceTv3.setText(lessThanThisP.get(2).toNextStop);
					 if(!lessThanThisP.get(2).toNextStopTime.equals("")&&!lessThanThisP.get(2).toNextStopTime.equals("null")){
						 mHolder.timeTv3.setVisibility(View.VISIBLE);
						 mHolder.timeTv3.setText(lessThanThisP.get(2).toNextStopTime);
					 }
				 }			else
				 mHolder.distanceTv3.setText(". . . .");
			}
		}else
			mHolder.distanceTv3.setText("暂无信息");
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per station; its content comes from lessThanThisP and not from groupPosition,
		// so every expanded station shows the same buses.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Null for a null or empty list; otherwise groupPosition must be within range.
		return (StationList == null || StationList.size() == 0) ? null : StationList
				.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return StationList == null ? 0 : StationList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 父View
	static class ViewHolderG {
		
		ImageView endpoint, lineWay,lineWay1; // 终点
		TextView stationNum, stationName ; // 站点

		ImageView division; // 分割线
 
		TextView busOutNum,busInNum;
		ImageView bus_out,bus_in;
		
		ImageView isCollect;
		LinearLayout isCollectLayout;
	}
	
	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView,
			ViewGroup parent) {
		final ViewHolderG mHolder ;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_new_line_group1, null);
			mHolder = new ViewHolderG();
				//获取控件引用
				mHolder.busInNum=(TextView) convertView.findViewById(R.id.busInNum);
				mHolder.busOutNum=(TextView) convertView.findViewById(R.id.busOutNum);
				mHolder.stationNum = (TextView) convertView.findViewById(R.id.stationNum);
				mHolder.stationName = (TextView) convertView.findViewById(R.id.stationName);
				mHolder.endpoint = (ImageView) convertView.findViewById(R.id.endpoint);
				mHolder.lineWay =(ImageView)convertView.findViewById(R.id.lineWay);
				mHolder.lineWay1 =(ImageView)convertView.findViewById(R.id.lineWay1);
				mHolder.isCollect=(ImageView)convertView.findViewById(R.id.isCollect);
				mHolder.bus_out=(ImageView)convertView.findViewById(R.id.bus_out);
				mHolder.bus_in=(ImageView)convertView.findViewById(R.id.bus_in);
				mHolder.division=(ImageView)convertView.findViewById(R.id.division);
				mHolder.isCollectLayout=(LinearLayout)convertView.findViewById(R.id.isCollectLayout);
			
			convertView.setTag(mHolder);
		}else
			mHolder = (ViewHolderG) convertView.getTag();
		
		//获取数据
		final StationInfo station=(StationInfo)getGroup(groupPosition);
		
		//为控件赋值
		mHolder.stationName.setText(station.getStationName());
		mHolder.stationNum.setText(station.getOrderNo()+"");
		
		 // Rows are recycled, so every view is reset to its default here and the branches below
		 // only switch on what differs for this station.
		 mHolder.lineWay1.setVisibility(View.VISIBLE);
		mHolder.lineWay.setVisibility(View.VISIBLE);
		mHolder.division.setVisibility(View.VISIBLE);
		mHolder.bus_in.setVisibility(View.INVISIBLE);
		mHolder.bus_out.setVisibility(View.INVISIBLE);
		mHolder.busOutNum.setVisibility(View.INVISIBLE);
		mHolder.busInNum.setVisibility(View.INVISIBLE);
		 mHolder.isCollect.setVisibility(View.INVISIBLE);
		mHolder.endpoint.setVisibility(View.GONE);
		mHolder.stationNum.setVisibility(View.VISIBLE);
		mHolder.lineWay.setBackgroundColor(color[1]);
		mHolder.lineWay1.setBackgroundColor(color[1]);
		mHolder.stationNum.setTextColor(Color.WHITE);
		
		//收藏
		if(station.getIsClick()==1){
			 // Clickable but not collected shows collect[0]; the next check overrides it with
			 // collect[1] when the station is collected, since both flags can be 1.
			 mHolder.isCollect.setImageResource(collect[0]);
			 mHolder.isCollect.setVisibility(View.VISIBLE);
		}
		if(station.getIsCollect()==1){
			 mHolder.isCollect.setVisibility(View.VISIBLE);
			 mHolder.isCollect.setImageResource(collect[1]);
		}
		// The listener is attached only to rows that are clickable or collected; a recycled row
		// for any other station loses the one it had.
		if(station.getIsClick()==1||station.getIsCollect()==1){
			 mHolder.isCollectLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The collected flag is checked first, so a station that is both clickable and
					// collected gets uncollected; flag 1 to callService cancels, flag 2 saves.
					if(station.getIsCollect()==1){
						mHolder.isCollect.setImageResource(collect[0]);
						 Utils.showTips(R.drawable.tips_smile, "取消收藏", activity);
						 StationList.get(groupPosition).setIsCollect(0);
						 notifyDataSetChanged();
						 callService(station,1);
					}else if(station.getIsClick()==1){
						mHolder.isCollect.setImageResource(collect[1]);
						Utils.showTips(R.drawable.tips_smile, "收藏成功", activity);
						StationList.get(groupPosition).setIsCollect(1);
						notifyDataSetChanged();
						callService(station,2);
					}
				}
			});
		} else {
			mHolder.isCollectLayout.setOnClickListener(null);
		}
		
		//加载站台
		if (groupPosition == 0) {
			// The first station's lower segment takes color[0] only when the rider is at the first
			// stop; the segment above it and the divider are hidden since nothing precedes it.
			if(currentP==0){
				mHolder.lineWay1.setBackgroundColor(color[0]);
			}
			mHolder.stationNum.setBackgroundResource(background[0]);
			mHolder.stationNum.setTextColor(color[1]);
			mHolder.lineWay.setVisibility(View.INVISIBLE);
			mHolder.lineWay.setBackgroundColor(color[1]);
			mHolder.division.setVisibility(View.INVISIBLE);
		}else {
				// The current stop swaps its number for the piont[1] marker; the last station
				// shows piont[0], colours the segment above and hides the one below; other
				// stations depend on which side of the current stop they lie.
				if(groupPosition == currentP){
					mHolder.lineWay1.setBackgroundColor(color[0]);
					mHolder.lineWay1.setBackgroundColor(color[0]);
					mHolder.stationNum.setVisibility(View.GONE);
					mHolder.endpoint.setImageResource(piont[1]);
					mHolder.endpoint.setVisibility(View.VISIBLE);
				}else if(groupPosition == getGroupCount()-1){
					mHolder.stationNum.setVisibility(View.GONE);
					mHolder.endpoint.setImageResource(piont[0]);
					mHolder.endpoint.setVisibility(View.VISIBLE);
					mHolder.lineWay.setBackgroundColor(color[0]);
					mHolder.lineWay1.setVisibility(View.INVISIBLE);
				}else{
					// Stations after the current stop get color[0] on both segments and
					// background[1]; stations before get background[0] with the number in
					// color[1].
					if(groupPosition>currentP){
						mHolder.lineWay1.setBackgroundColor(color[0]);
						mHolder.lineWay.setBackgroundColor(color[0]);
						mHolder.stationNum.setBackgroundResource(background[1]);
					}else{
						if(groupPosition<currentP){
							mHolder.stationNum.setBackgroundResource(background[0]);
							mHolder.stationNum.setTextColor(color[1]);
						}
					}
				}
		}
		
		// When the current stop is also the last station, its row replaces the piont[1] marker set
		// above with piont[0] and drops the segment below.
		if( getGroupCount()-1 == currentP){
			if(groupPosition==currentP){
				mHolder.lineWay1.setVisibility(View.INVISIBLE);
				mHolder.stationNum.setVisibility(View.GONE);
				mHolder.endpoint.setImageResource(piont[0]);
				mHolder.endpoint.setVisibility(View.VISIBLE);
			}
		}
	
		// 排列
		List<RealBus> tmpBusYes=new ArrayList<RealBus>();
		List<RealBus> tmpBusYesIn=new ArrayList<RealBus>();
		List<RealBus> tmpBusYesNotIn=new ArrayList<RealBus>();
		
		// Keep only buses whose OrderNo equals this station's order number, then split them by
		// inStation == 1 into buses inside the station and buses not yet in it; each group gets
		// its own icon.
		if (busList != null && busList.size() > 0) {
			for (int i = 0; i < busList.size(); i++) {
				// 筛选公交车
				if (station.getOrderNo() == busList.get(i).OrderNo) {
					tmpBusYes.add(busList.get(i));
				}
			}
		}
		for(int j=0;j<tmpBusYes.size();j++){
			if(tmpBusYes.get(j).inStation==1){
				tmpBusYesIn.add(tmpBusYes.get(j));
			}else
				tmpBusYesNotIn.add(tmpBusYes.get(j));
		}
			
		if(tmpBusYesIn.size()>0){  //进入站点
			 mHolder.bus_in.setVisibility(View.VISIBLE);
			 // All matched buses share this station's OrderNo, so the first decides: OrderNo-1
			 // greater than currentP gives bus[0] with no count, otherwise bus[1] plus a count
			 // when two or more share it. With currentP 4, OrderNo 6 gives 5 > 4 and bus[0];
			 // OrderNo 5 gives 4 and bus[1].
			 if(tmpBusYesIn.get(0).OrderNo-1>currentP)
				 mHolder.bus_in.setImageResource(bus[0]);
			 else{
				 mHolder.bus_in.setImageResource(bus[1]);
				 if(tmpBusYesIn.size()>1){
						mHolder.busInNum.setText(tmpBusYesIn.size()+""); 
						mHolder.busInNum.setVisibility(View.VISIBLE);
					}
			 }
		}
		
		if(tmpBusYesNotIn.size()>0){  //未进入站点
			 mHolder.bus_out.setVisibility(View.VISIBLE);
			 // Same rule as the in-station icon, applied to buses not yet in the station.
			 if(tmpBusYesNotIn.get(0).OrderNo-1>currentP)
				 mHolder.bus_out.setImageResource(bus[0]);
			 else{
				 mHolder.bus_out.setImageResource(bus[1]);
				 if(tmpBusYesNotIn.size()>1){
						mHolder.busOutNum.setText(tmpBusYesNotIn.size()+""); 
						mHolder.busOutNum.setVisibility(View.VISIBLE);
					}
			 }
		}
		
		// Collect buses at or before the current stop (OrderNo-1 <= currentP) for the child row;
		// the list is emptied when busList is empty.
		if (lessThanThisP != null)
			lessThanThisP.clear();
		if (busList != null && busList.size() > 0) {

			for (int j = 0; j < busList.size(); j++) {
				if (busList.get(j).OrderNo-1 <= currentP) {
					lessThanThisP.add(busList.get(j));
				}
			}
			// sortBus reorders the list in place and returns it, so this assignment keeps the same
			// object.
			lessThanThisP = sortBus(lessThanThisP);
		}

		return convertView;
	}

	// 排列公交车
	private List<RealBus> sortBus(List<RealBus> minBuslist) {
		// Sorts ascending by OrderNo and then reverses, so the result runs from the highest
		// OrderNo down. Example: OrderNo 3, 5 not in, 5 in sorts to 3, 5 not in, 5 in and reverses
		// to 5 in, 5 not in, 3.
		final List<RealBus> aBus = minBuslist;
		Collections.sort(aBus, new Comparator<RealBus>() {
			public int compare(RealBus o1, RealBus o2) {
				int result = o1.getOrderNo() - o2.getOrderNo();
				// On a tie the bus in the station sorts after the one not yet in it, so after the
				// reverse below it comes first, as the nearer bus.
				if (result == 0) {
					if (o1.getInStation() == 1 && o2.getInStation() == 0)
						result = o1.getInStation();
					else if (o1.getInStation() == 0 && o2.getInStation() == 1)
						result = -o2.getInStation();
					else
						result = 0;
				}

				return result;
			}
		});
		Collections.reverse(aBus);
		return aBus;
	}
	
	@Override
	public boolean hasStableIds() {
		// Ids are simply the group and child positions returned by getGroupId and getChildId.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
	private void callService(StationInfo station,int flag) {
		// Starts from the result of NewRealTime.currentLine.deepCopy(); when currentLine is null
		// or the copy or cast throws, the fresh LineInfo stays.
		LineInfo line = new LineInfo();
		try {
			if (NewRealTime.currentLine != null)
				line = (LineInfo) NewRealTime.currentLine.deepCopy();
		} catch (Exception e) {
			Log.e(TAG, "deepCopy");
			e.printStackTrace();
		}
		// The line is tagged with this station's name, its order number as the record, and its
		// direction.
		line.setStation(station.getStationName());
		line.setRecord(station.getOrderNo());
		line.setDirection(station.getDirection());

		Map map = new HashMap();
		// flag 1 sends the line under key cancelLine as a cancel-collect task and flag 2 under
		// collectLine as a save task, both through the static MainActivity.myBinder; any other
		// flag sends nothing.
		if(flag==1){
			map.put("cancelLine", line);
			MainActivity.myBinder.callMethod(new Task(Task.TASK_CANCEL_COLLECT, map));
		}else if(flag==2){
			map.put("collectLine", line);
			MainActivity.myBinder.callMethod(new Task(Task.TASK_SAVE_COLLECT, map));
		}
	}

}
