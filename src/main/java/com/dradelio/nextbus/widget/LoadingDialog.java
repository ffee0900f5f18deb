package com.dradelio.nextbus.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dradelio.nextbus.R;

/**
 * A small waiting dialog: a spinning progress bar over the given message.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String message) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.view_loading);
		((TextView) findViewById(R.id.tips_loading_msg)).setText(message);
		// A tap outside doesn't close it; back still can, as setCancelable is not called.
		setCanceledOnTouchOutside(false);
	}
}
