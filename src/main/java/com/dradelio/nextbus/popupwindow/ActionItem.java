package com.dradelio.nextbus.popupwindow;

import android.content.Context;

/**
 * One entry of a TitlePopup: its title.
 */
public class ActionItem {

	public CharSequence mTitle;

	/**
	 * The context is not kept; only the title is stored.
	 */
	public ActionItem(Context context, CharSequence title) {
		this.mTitle = title;
	}
}
