/*
 * Feeds an expandable list in which each group is one transit route line and each child is one of
 * that line's steps, all read from the shared `list` field. Group rows show a zero-padded index,
 * the duration, the distance in kilometres, a walking total from calculateWalk and a row of bus
 * and subway labels joined by transfer arrows. Child rows show an icon for the step type and the
 * step instruction, with the line name and the destination tinted. Both row kinds keep a holder in
 * the view tag, so recycled views skip findViewById. Calling refreshRoute swaps the list and makes
 * the list view query counts and rows again.
 */
package com.dradelio.nextbus.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TransferRouteAdapter2 extends BaseExpandableListAdapter {
	/**
	 * Rebuilt on every getChildView call, so these two fields hold only the values from the last
	 * child row drawn.
	 */
	private SpannableStringBuilder spBuilder;
	private int color;
	TransitRouteLine.TransitStep.TransitRouteStepType typeTemp;

	String TAG = "TransferRouteAdapter";
	LayoutInflater inflater = null;

	/**
	 * Only indices 3 and 4 are read here, as the expanded and collapsed indicator in getGroupView.
	 */
	int[] flag = new int[] { R.drawable.transfer_bus, R.drawable.transfer_subway,
			R.drawable.walk,R.drawable.expanded6,R.drawable.expanded5};
	/**
	 * getChildView reads indices 1, 2 and 3 for bus, subway and walking steps.
	 */
	int[] busType = new int[] {R.drawable.transfer_start, R.drawable.transfer_bus, R.drawable.transfer_subway,R.drawable.walk, R.drawable.transfer_end };
	Activity activity;
	List<TransitRouteLine> list;

	public TransferRouteAdapter2(Activity activity, List<TransitRouteLine> list) {
		this.activity = activity;
		this.list = list;
		this.inflater = LayoutInflater.from(activity);
	}

	/**
	 * Replaces the list reference rather than copying it, then notifies so counts and rows are
	 * read again.
	 */
	public void refreshRoute(List<TransitRouteLine> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Returns null when the list is null or empty or the group has no steps; otherwise it indexes
	 * directly, so an out-of-range position throws.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return this.list == null || this.list.size() == 0
				|| this.list.get(groupPosition).getAllStep().size() == 0 ? null
				: this.list.get(groupPosition).getAllStep().get(childPosition);
	}

	/**
	 * Ids are simply positions within the group.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return (long) childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderC mHolder;
		// Inflates and caches the child views only for a fresh row; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.route_child2,
					null);
			mHolder = new ViewHolderC();
			mHolder.commonRouteImage = (ImageView) convertView
					.findViewById(R.id.commonRouteImage);
			mHolder.see_map_btn = (RelativeLayout) convertView
					.findViewById(R.id.see_map_btn);
			mHolder.route_info = (LinearLayout) convertView
					.findViewById(R.id.route_info);
			mHolder.common_text1 = (TextView) convertView
					.findViewById(R.id.common_text1);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolderC) convertView.getTag();
		}
		TransitStep mTS = (TransitStep) getChild(groupPosition, childPosition);
		TransitStep mTS2;
		String Instructions = mTS.getInstructions();
		if (childPosition + 1 < getChildrenCount(groupPosition) - 1) {
			mTS2 = (TransitStep) getChild(groupPosition, childPosition + 1);
		}
		// 如果当前节点的描述为null，则只是显示“查看下一步”的视图
		if (mTS.getInstructions() == null) {
			mHolder.route_info.setVisibility(View.GONE);
			mHolder.see_map_btn.setVisibility(View.VISIBLE);
		} else {
			mHolder.route_info.setVisibility(View.VISIBLE);
			mHolder.see_map_btn.setVisibility(View.GONE);

			if (mTS != null) {
				// Picks the icon by step type; any other type keeps whatever icon the recycled
				// view already showed.
				TransitRouteStepType type1 = mTS.getStepType();
				if (type1 == TransitStep.TransitRouteStepType.BUSLINE) {
					mHolder.commonRouteImage
							.setImageResource(busType[1]);
				} else if (type1 == TransitStep.TransitRouteStepType.SUBWAY) {
					mHolder.commonRouteImage
							.setImageResource(busType[2]);
				} else if (type1 == TransitStep.TransitRouteStepType.WAKLING) {
					mHolder.commonRouteImage.setImageResource(busType[3]);
				}
			}
			spBuilder = new SpannableStringBuilder(Instructions);
			color = activity.getResources().getColor(R.color.main_bg);
			// Two span objects are needed because one span instance sits at only one place in a
			// Spannable; setting it again would move it.
			CharacterStyle charaStyle = new ForegroundColorSpan(color);
			CharacterStyle charaStyle1 = new ForegroundColorSpan(color);
			// Highlights the text from just after "乘坐" up to the first comma after it; without
			// such a comma nothing is highlighted.
			int ride = Instructions.indexOf("乘坐");
			int comma = ride == -1 ? -1 : Instructions.indexOf(",", ride);
			if (comma != -1) {
				spBuilder.setSpan(charaStyle,
						ride + 2,
						comma,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Tints from just after the last "到达" to the end, so "...到达人民广场" tints "人民广场".
			if (Instructions.lastIndexOf("到达") != -1) {
				int start = Instructions.lastIndexOf("到达");
				spBuilder.setSpan(charaStyle1, start + 2,
						Instructions.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mHolder.common_text1.setText(spBuilder);
		}
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		// Zero groups when the list is null, so the list view then asks for no children.
		return this.list == null ? 0 : this.list.get(groupPosition)
				.getAllStep().size();
	}

	public Object getGroup(int groupPosition) {
		return this.list != null && this.list.size() != 0 ? this.list
				.get(groupPosition) : null;
	}

	public int getGroupCount() {
		return this.list == null ? 0 : this.list.size();
	}

	public long getGroupId(int groupPosition) {
		return (long) groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.route_head, null);
			mHolder = new ViewHolder();
			mHolder.route = (LinearLayout) convertView.findViewById(R.id.route);
			mHolder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			mHolder.num = (TextView) convertView.findViewById(R.id.select_num);
			mHolder.flag = (ImageView) convertView.findViewById(R.id.flag);
			mHolder.divider = convertView.findViewById(R.id.divider);
			mHolder.big_divider = convertView
					.findViewById(R.id.big_divider);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		RouteLine routeLine = (RouteLine) getGroup(groupPosition);
		// Pads to two digits: position 0 shows "01", position 9 shows "10".
		if (groupPosition < 9) {
			mHolder.num.setText("0" + (groupPosition + 1));
		} else {
			mHolder.num.setText(String.valueOf(groupPosition + 1));
		}
		// 描述路径的距离长度
		DecimalFormat myformat1 = new DecimalFormat("0.0");
		// Metres shown as kilometres with one decimal, e.g. 12345 gives "12.3公里" and 800 "0.8公里".
		String distance = myformat1
				.format((double) routeLine.getDistance() / 1000)
				+ "公里  ";
		// Duration is split into whole hours and minutes with leftover seconds dropped, e.g. 5430
		// gives "1小时30分钟".
		String time = routeLine.getDuration() / 3600 + "小时"
				+ routeLine.getDuration() % 3600 / 60 + "分钟";
		String walk;
		// Over 1000 metres is shown in kilometres, e.g. 1500 gives "步行1.5公里"; otherwise plain
		// metres, e.g. 800 gives "步行800米".
		if (calculateWalk(routeLine) > 1000) {
			walk = "步行"
					+ myformat1.format((double) calculateWalk(routeLine) / 1000)
					+ "公里  ";
		} else {
			walk = "步行" + calculateWalk(routeLine) + "米";
		}
		if (walk.equals("")) {
			mHolder.distance.setText(time + "  |  " + distance);
		} else {
			mHolder.distance
					.setText(time + "  |  " + distance + " | " + walk);
		}
		// 并且清空已无换乘标记控件
		mHolder.route.removeAllViews();
		// 创建换乘标记控件
		Drawable drawable1 = activity.getResources().getDrawable(
				R.drawable.transfer_flag);
		// setCompoundDrawables draws using the drawable's bounds, so bounds must be set first or
		// the arrow would not appear.
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
				drawable1.getMinimumHeight());
		// 循环添加TextView文本到布局里
		List<TextView> textList = new ArrayList<TextView>();
		// Records the type of the last bus (1) or subway (2) step, used to pick the icon of the
		// final label.
		int transitFlag = 0;
		// Only bus and subway steps get a label; walking steps add nothing to the row.
		for (int i = 0; i < routeLine.getAllStep().size(); i++) {
			TransitStep mTS = (TransitStep) routeLine.getAllStep().get(i);
			TransitRouteLine.TransitStep.TransitRouteStepType type = mTS
					.getStepType();
			String title;
			if (type == TransitStep.TransitRouteStepType.BUSLINE) {
				title = " " + mTS.getVehicleInfo().getTitle() + " ";
				TextView text = new TextView(activity);
				text.setTextSize(15);
				text.setTextColor(activity.getResources().getColor(
						R.color.gray_black));
				text.setText(title);
				// 设置与上个布局水平间的距离
				text.setPadding(3, 0, 0, 0);
				// 设置右边的drawableRight
				Drawable drawable = activity.getResources().getDrawable(
						R.drawable.little_bus);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				// Vehicle icon on the left and the shared transfer arrow on the right, which leads
				// into the next label.
				text.setCompoundDrawables(drawable, null, drawable1, null);
				textList.add(text);
				transitFlag = 1;
			} else if (type == TransitStep.TransitRouteStepType.SUBWAY) {
				title = " " + mTS.getVehicleInfo().getTitle() + " ";
				TextView text = new TextView(activity);
				text.setTextSize(15);
				text.setTextColor(activity.getResources().getColor(
						R.color.gray_black));
				text.setText(title);
				// 设置与上个布局水平间的距离
				text.setPadding(3, 0, 0, 0);
				// 设置右边的drawableRight
				Drawable drawable = activity.getResources().getDrawable(
						R.drawable.transfer_subway);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				text.setCompoundDrawables(drawable, null, drawable1, null);
				textList.add(text);
				transitFlag = 2;
			}
		}
		for (int i = 0; i < textList.size(); i++) {
			// The final label is reset to show only its vehicle icon, dropping the trailing arrow
			// since no transfer follows; transitFlag matches that label's own type.
			if (i == textList.size() - 1) {
				if (transitFlag == 1) {
					Drawable drawable = activity.getResources().getDrawable(
							R.drawable.little_bus);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					textList.get(i).setCompoundDrawables(drawable, null, null,
							null);
				}else if(transitFlag ==2){
					Drawable drawable = activity.getResources().getDrawable(
							R.drawable.transfer_subway);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					textList.get(i).setCompoundDrawables(drawable, null, null,
							null);
				}
			}
			mHolder.route.addView(textList.get(i));
		}
		// Expanded groups show flag[3] with the thin divider; collapsed groups show flag[4] with
		// the big divider instead.
		if (isExpanded) {
			mHolder.flag.setImageResource(flag[3]);
			mHolder.divider.setVisibility(View.VISIBLE);
			mHolder.big_divider.setVisibility(View.GONE);
		} else {
			mHolder.flag.setImageResource(flag[4]);
			mHolder.divider.setVisibility(View.INVISIBLE);
			mHolder.big_divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches the group row's views in the row tag.
	 */
	static class ViewHolder {
		LinearLayout route;
		TextView distance;
		TextView num;
		ImageView flag;
		TextView route1;
		TextView route2;
		TextView route3;
		TextView route4;
		View divider;
		View big_divider;
	}

	/**
	 * Caches the child row's views in the row tag.
	 */
	static class ViewHolderC {
		ImageView commonRouteImage;
		TextView startText;
		RelativeLayout see_map_btn;
		TextView common_text1;
		LinearLayout route_info;
	}

	/**
	 * Declared stable although the ids are positions within the current list.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Adds up walking metres by parsing walking step instructions that start with "步行" and contain
	 * a "米"; a step without whole metres between the two adds nothing.
	 */
	public int calculateWalk(RouteLine routeLine) {
		int wakling = 0;
		for (int i = 0; i < routeLine.getAllStep().size(); i++) {
			TransitStep mTS = (TransitStep) routeLine.getAllStep().get(i);
			String Instructions = mTS.getInstructions();
			TransitRouteLine.TransitStep.TransitRouteStepType type = mTS
					.getStepType();
			if (type == TransitStep.TransitRouteStepType.WAKLING
					&& Instructions != null) {
				// For "步行350米" the last "步行" is at 0 and "米" at 4, so "350" is added; a second
				// "步行" later in the text moves start off 0 and the step is skipped.
				int start = Instructions.lastIndexOf("步行");
				int metres = Instructions.indexOf("米");
				if (start == 0 && metres > 0) {
					String subString = Instructions.substring("步行".length(),
							metres);
					// Anything but digits between the two markers, such as a space, makes the step
					// add nothing.
					if (subString.matches("\\d+"))
						wakling += Integer.parseInt(subString);
				}
			}
		}
		return wakling;
	}

}
