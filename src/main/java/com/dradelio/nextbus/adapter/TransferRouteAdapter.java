/*
 * Binds transit route search results to an expandable list: each group is one TransitRouteLine and
 * each child is one of its TransitStep entries. Group rows show a two-digit index, total duration,
 * distance and summed walking distance, plus a chain of bus and subway labels; child rows split
 * each step's instruction text into labelled pieces. The backing list is swapped through
 * refreshRoute, and the typeTemp field carries state from one getChildView call to the next. Start
 * and end labels come from the static origin and destination fields of TransferSelectActivity.
 */
package com.dradelio.nextbus.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep.TransitRouteStepType;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.activity.TransferSelectActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TransferRouteAdapter extends BaseExpandableListAdapter {

	
	Activity activity;
	/**
	 * Backing data, replaced as a whole by refreshRoute; every count and lookup reads it fresh, so
	 * the adapter never copies it.
	 */
	List<TransitRouteLine> list;
	String TAG="TransferRouteAdapter";
	LayoutInflater inflater = null;
	
	
	/**
	 * getGroupView reads index 3 for an expanded group and index 4 for a collapsed one.
	 */
	int[] flag={R.drawable.little_bus,R.drawable.transfer_subway,R.drawable.walk,R.drawable.expanded6,R.drawable.expanded1};
	/**
	 * Point icons for a child row: index 1 before a bus step, 2 before a subway step, 3 when the
	 * final stop is replaced by the destination name.
	 */
	int[] busType={R.drawable.transfer_start,R.drawable.big_bus2,R.drawable.transfer_subway,R.drawable.transfer_end};
	/**
	 * Segment icons for a child row: index 2 for bus, 1 for subway, 0 for walking.
	 */
	int[] lineType={R.drawable.transfer_line,R.drawable.transfer_line_subway,R.drawable.transfer_line_bus};
	
	public TransferRouteAdapter(Activity activity,List<TransitRouteLine> list) {
		this.activity=activity;
		this.list=list;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * notifyDataSetChanged makes the list view re-query counts and rebind the visible rows against
	 * the new list.
	 */
	public void refreshRoute(final List<TransitRouteLine> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		 // Returns null for a null or empty list, or a group with no steps; an out-of-range
		 // position still throws from List.get.
		 if (null == list || list.size() == 0
                 || list.get(groupPosition).getAllStep().size() == 0) {
  			 return null;
         }
		return list.get(groupPosition).getAllStep().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The position serves as the ID, so with hasStableIds true the IDs follow positions, not
		// step identity.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ViewHolderC mHolder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.route_child1, null);
			mHolder=new ViewHolderC();
			mHolder.common_point_view=(ImageView) convertView.findViewById(R.id.common_point_view);
			mHolder.commonRouteImage=(ImageView) convertView.findViewById(R.id.commonRouteImage);
			mHolder.startText=(TextView) convertView.findViewById(R.id.startText);
			mHolder.common_point_text=(TextView) convertView.findViewById(R.id.common_point_text);
			mHolder.see_map_btn=(RelativeLayout) convertView.findViewById(R.id.see_map_btn);
			mHolder.route_info=(LinearLayout) convertView.findViewById(R.id.route_info);
			mHolder.start=(LinearLayout) convertView.findViewById(R.id.transferStart);
			mHolder.common_text1=(TextView) convertView.findViewById(R.id.common_text1);
			mHolder.common_text2=(TextView) convertView.findViewById(R.id.common_text2);
			
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolderC) convertView.getTag();
		}
		
		TransitStep mTS = (TransitStep) this.getChild(groupPosition, childPosition);
		
		String Instructions = mTS.getInstructions();
		
		TransitStep mTS1 = null; 
		// The next step is read only when it is not the group's last step: with 4 steps, children
		// 0 and 1 get a next step, while children 2 and 3 leave mTS1 null.
		if (childPosition + 1 < this.getChildrenCount(groupPosition) - 1) {
			mTS1 = (TransitStep) this.getChild(groupPosition, childPosition + 1);
		} 
		
		
		
		// A recycled row may still have text2 hidden or the start row shown from an earlier
		// binding, so both are reset before binding.
		mHolder.common_text1.setVisibility(View.VISIBLE);
		mHolder.common_text2.setVisibility(View.VISIBLE);
		mHolder.start.setVisibility(View.GONE);
		
		
		// A step without instructions shows the map button instead; INVISIBLE keeps route_info's
		// space in the layout.
		if(mTS.getInstructions()==null){
			mHolder.route_info.setVisibility(View.INVISIBLE);
			mHolder.see_map_btn.setVisibility(View.VISIBLE);
		}else{
			mHolder.route_info.setVisibility(View.VISIBLE);
			mHolder.see_map_btn.setVisibility(View.INVISIBLE);
			
			// Only the first step shows the start row, labelled with the origin when set and with
			// "起点" otherwise.
			if(childPosition==0){
				mHolder.start.setVisibility(View.VISIBLE);
				if(TransferSelectActivity.origin!=null){
					mHolder.startText.setText(TransferSelectActivity.origin);
				}else{
					mHolder.startText.setText("起点");
				}
			}
			
			// Any step type other than bus, subway or walking leaves the image the row had before.
			TransitStep.TransitRouteStepType type=mTS.getStepType();
			if(type==TransitRouteStepType.BUSLINE){
				mHolder.commonRouteImage.setImageResource(lineType[2]);
			}else if(type==TransitRouteStepType.SUBWAY){
				mHolder.commonRouteImage.setImageResource(lineType[1]);
			}else if(type==TransitRouteStepType.WAKLING){
				mHolder.commonRouteImage.setImageResource(lineType[0]);
			}
			
			
			// When the next step is walking, the icon falls back to typeTemp, the last bus or
			// subway type stored by an earlier call, so the result depends on the order in which
			// rows are bound.
			if(mTS1!=null){
				if(mTS1.getStepType()==TransitRouteStepType.BUSLINE){
					mHolder.common_point_view.setImageResource(busType[1]);
					typeTemp=mTS1.getStepType();
				}else if(mTS1.getStepType()==TransitRouteStepType.SUBWAY){
					mHolder.common_point_view.setImageResource(busType[2]);
					typeTemp=mTS1.getStepType();
				}else{
					if(typeTemp==TransitStep.TransitRouteStepType.BUSLINE){
						mHolder.common_point_view.setImageResource(busType[1]);
					}else if(typeTemp==TransitStep.TransitRouteStepType.SUBWAY){
						mHolder.common_point_view.setImageResource(busType[2]);
					}
				}
			}
			
			// The pieces are found by position: for "aa,bb,cc", point1 is 2 and point2 is 5, so
			// text1 is "aa" and text2 is "bb".
			int point1=Instructions.indexOf(",");
			int point2=Instructions.lastIndexOf(",");
			int point3=Instructions.indexOf(" ");
			
			// A comma at index 0, or no comma at all, falls through to the space-split branch.
			if(point1>0){
				mHolder.common_text1.setText(Instructions.substring(0,point1));
				if(point2>0){
					// With a single comma, point1 equals point2, so 3 < 2 fails for "aa,bb" and
					// text2 is hidden.
					if(point1+",".length()<point2){
						mHolder.common_text2.setText(Instructions.substring(point1+",".length(), point2));
					}else{
						mHolder.common_text2.setVisibility(View.GONE);
					}
				}
				// The text after the last "到达" becomes the stop name; "终点站" is swapped for the
				// destination, and the end icon is shown, only when a destination is set.
				int point4=Instructions.lastIndexOf("到达");
	    		if(point4>0){
	    			String temp=Instructions.substring(point4+"到达".length());
	    			if("终点站".equals(temp)&&TransferSelectActivity.destination!=null){
	    				temp=TransferSelectActivity.destination;
	    				mHolder.common_point_view.setImageResource(busType[3]);
	            	}
		    		mHolder.common_point_text.setText(temp);
	    		}
			}else{
				// Without a comma, "ab cd" splits at the first space into "ab" and the point text
				// "cd".
				if(point3>0){
					mHolder.common_text1.setText(Instructions.substring(0,point3));
					mHolder.common_point_text.setText(Instructions.substring(point3+" ".length()));
					mHolder.common_text2.setVisibility(View.GONE);
				}
			}
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An empty list never reaches list.get here, because getGroupCount then reports 0 groups.
		if (null == list)
			return 0;

		return list.get(groupPosition).getAllStep().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
        if (null == list || list.size() == 0) {
			return null;
        }
        return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		if (null == list)
			return 0;
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ViewHolder mHolder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.route_head, null);
			mHolder=new ViewHolder();
			mHolder.route=(LinearLayout) convertView.findViewById(R.id.route);
			mHolder.distance=(TextView) convertView.findViewById(R.id.distance);
			mHolder.num=(TextView) convertView.findViewById(R.id.select_num);
			mHolder.flag=(ImageView) convertView.findViewById(R.id.flag);
			mHolder.divider=convertView.findViewById(R.id.divider);
			mHolder.big_divider=convertView.findViewById(R.id.big_divider);
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder) convertView.getTag();
		}
		
		// The group object is a TransitRouteLine; only the RouteLine methods for distance,
		// duration and steps are needed here.
		RouteLine lineItem=(RouteLine) this.getGroup(groupPosition);
		
		
		
		// The index is zero-padded to two digits: group 0 shows "01", group 8 shows "09" and group
		// 9 shows "10".
		if (groupPosition<9) {
			mHolder.num.setText("0"+(groupPosition+1));
		}else{
			mHolder.num.setText((groupPosition+1)+"");
		}
		
		// The ".0" pattern keeps one decimal and no forced integer digit, so 12345 m gives "12.3"
		// and 500 m gives ".5"; a duration of 3725 s becomes 1 hour and 2 minutes.
		DecimalFormat myformat1=new DecimalFormat(".0");
		//总距离
		String dis=myformat1.format((lineItem.getDistance()/1000.0))+"公里  ";
		//总时间
		String time=lineItem.getDuration()/3600+"小时"+lineItem.getDuration()%3600/60+"分钟";
		//总步行距离
		String walk=null;
		// Walks over 1000 m show in kilometres, so 1500 gives "1.5"; exactly 1000 stays as "1000"
		// metres.
		if (calculateWalk(lineItem)>1000) {
			walk="步行"+myformat1.format((calculateWalk(lineItem)/1000.0))+"公里  ";
		}else {
			walk="步行"+calculateWalk(lineItem)+"米";
		}
		
		//判断总步行距离
		
		if (walk.equals("")) {
			mHolder.distance.setText(time+"  |  "+dis);
		}else {
			mHolder.distance.setText(time+"  |  "+dis+" | "+walk);
		}
		
		
		// A recycled header still holds the previous group's labels, which would pile up without
		// this call.
		mHolder.route.removeAllViews();
		
		
		
		//得到一个drawable对象  
        Drawable drawable =activity.getResources().getDrawable(R.drawable.transfer_flag);  
        //强制规定它的大小，因为图片实际可能很大 细节问题对于后续的布局会有影响  
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());  
           
		// This local list shadows the field and holds only the labels for this header.
		List<TextView> list = new ArrayList<TextView>();

		// Records the type of the last vehicle step seen: 1 for bus, 2 for subway, 0 if there is
		// none.
		int flag=0;
		
		//add text list 
		for(int i=0;i<lineItem.getAllStep().size();i++){
			TransitStep mTS = (TransitStep) lineItem.getAllStep().get(i);
			TransitRouteStepType type=mTS.getStepType();
			
			// Each bus or subway step yields a label with its vehicle title, a leading vehicle
			// icon and a trailing separator; walking steps add no label.
			if(type==TransitRouteStepType.BUSLINE){
				String temp=" "+mTS.getVehicleInfo().getTitle()+" ";
				TextView tv=new TextView(activity);
				tv.setTextSize(15);
				tv.setTextColor(activity.getResources().getColor(R.color.black));
				tv.setText(temp);
				tv.setPadding(3, 0, 0, 0);
				
				//得到一个drawable对象  
		        Drawable drawable1 =activity.getResources().getDrawable(R.drawable.little_bus);  
		        //强制规定它的大小，因为图片实际可能很大 细节问题对于后续的布局会有影响  
		        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),drawable1.getMinimumHeight());  
				tv.setCompoundDrawables(drawable1, null, drawable, null);
				
				
				list.add(tv);
				flag=1;
			}else if(type==TransitRouteStepType.SUBWAY){
				String temp=" "+mTS.getVehicleInfo().getTitle()+" ";
				TextView tv=new TextView(activity);
				tv.setTextSize(15);
				tv.setTextColor(activity.getResources().getColor(R.color.black));
				tv.setText(temp);
				tv.setPadding(3, 0, 0, 0);
				
				//得到一个drawable对象  
		        Drawable drawable1 =activity.getResources().getDrawable(R.drawable.transfer_subway);  
		        //强制规定它的大小，因为图片实际可能很大 细节问题对于后续的布局会有影响  
		        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),drawable1.getMinimumHeight());  
				tv.setCompoundDrawables(drawable1, null, drawable, null);
				list.add(tv);
				flag=2;
			}
		}
		
		// The last label is the last vehicle step, so flag matches its type, and resetting its
		// drawables removes the trailing separator.
		for(int i=0;i<list.size();i++){
			if(i==list.size()-1){
				if(flag==1){
					Drawable drawable1 =activity.getResources().getDrawable(R.drawable.little_bus);  
			        //强制规定它的大小，因为图片实际可能很大 细节问题对于后续的布局会有影响  
			        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),drawable1.getMinimumHeight());  
					list.get(i).setCompoundDrawables(drawable1, null, null, null);
				}else if(flag==2){
					Drawable drawable1 =activity.getResources().getDrawable(R.drawable.transfer_subway);  
			        //强制规定它的大小，因为图片实际可能很大 细节问题对于后续的布局会有影响  
			        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),drawable1.getMinimumHeight());  
					list.get(i).setCompoundDrawables(drawable1, null, null, null);
				}
					
			}
			
			mHolder.route.addView(list.get(i));	
		}	
		
		
		// Expanded groups show the thin divider and hide the big one; collapsed groups do the
		// reverse.
		if(isExpanded){
			mHolder.flag.setImageResource(this.flag[3]);
			mHolder.divider.setVisibility(View.VISIBLE);
			mHolder.big_divider.setVisibility(View.GONE);
		}else{
			mHolder.flag.setImageResource(this.flag[4]);
			mHolder.divider.setVisibility(View.INVISIBLE);
			mHolder.big_divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Position-based IDs are reported as stable.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	
	
	/**
	 * Caches the header's subviews in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView flag;
		
		
		TextView num, route1, route2, route3, route4, distance;
		
		LinearLayout route;
		
		View big_divider,divider;
	}

	
	/**
	 * Caches a step row's subviews, set up when route_child1 is inflated.
	 */
	static class ViewHolderC {
		ImageView commonRouteImage,common_point_view;
	
		TextView startText,common_text1,common_text2;
		
		TextView common_point_text;
		
		LinearLayout route_info,start;
		
		RelativeLayout see_map_btn;
	}

	
	// last bus/subway type seen on a following step, reused for the point icon after walking steps
	TransitRouteStepType typeTemp;

	/**
	 * Sums the metres of walking steps whose instruction starts with "步行"; lastIndexOf returning 0
	 * means its only occurrence is at the start. For "步行120米", the text between the prefix and the
	 * first "米" is "120", which adds 120. That text must parse as an integer, or parseInt throws
	 * NumberFormatException.
	 */
	public int calculateWalk(RouteLine line){
		int wakling = 0;
		for(int i=0;i<line.getAllStep().size();i++){
			TransitStep mTS = (TransitStep) line.getAllStep().get(i);
			String Instructions=mTS.getInstructions();
			TransitRouteStepType type=mTS.getStepType();
			if(type==TransitRouteStepType.WAKLING && null != Instructions){
			int point=Instructions.lastIndexOf("步行");
			if(point==0){
				String temp=Instructions.substring("步行".length(), Instructions.indexOf("米"));
				wakling += Integer.parseInt(temp);
				}
			}
		}
		return wakling;
	}
}
