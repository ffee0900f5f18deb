/*
 * Builds a drop-down menu as a PopupWindow whose content is the title_popup layout holding one
 * ListView. The ListView's adapter reads straight from mActionItems, so addAction only appends and
 * tells the adapter to redraw. A tap first dismisses the popup, then hands the tapped ActionItem
 * and its position to the listener if one is set. Callers add items and set the listener, then
 * call show to drop the menu below an anchor view.
 */
package com.dradelio.nextbus.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradelio.nextbus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down menu under a title-bar button: a list of ActionItem titles. Choosing one closes the
 * menu and tells the listener which item at which position.
 */
public class TitlePopup extends PopupWindow {

	private Context mContext;
	private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private ListView mListView;
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.title_popup, null), width, height);
		mContext = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// Color 0 is fully transparent, so the window gets a background drawable without anything
		// visible being painted.
		setBackgroundDrawable(new ColorDrawable(0));
		mListView = (ListView) getContentView().findViewById(R.id.title_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mItemOnClickListener != null) {
					// The position indexes mActionItems directly because the adapter lists the
					// items in the order they were added.
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
		mListView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mActionItems.size();
			}

			@Override
			public ActionItem getItem(int position) {
				return mActionItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows can only be TextViews made below, so the cast holds; styling
				// happens once per new view and only the text changes per row.
				TextView textView = (TextView) convertView;
				if (textView == null) {
					textView = new TextView(mContext);
					textView.setTextColor(mContext.getResources().getColor(R.color.white));
					textView.setTextSize(16);
					textView.setPadding(30, 20, 30, 20);
					textView.setSingleLine(true);
				}
				textView.setText(getItem(position).mTitle);
				return textView;
			}
		});
	}

	public void addAction(ActionItem action) {
		// The adapter reads this same list, so the notify makes a menu that is already showing
		// list the new item too.
		mActionItems.add(action);
		((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	/** Opens the menu below the anchor view. */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
