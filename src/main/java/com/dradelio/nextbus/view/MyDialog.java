/*
 * Builds an alert dialog from the view_alertdialog layout with a fluent chain. builder() has to
 * come first, since it inflates the views and creates the Dialog that every other method uses.
 * Title, message, both buttons and the divider start hidden, and each setter fills its view and
 * makes it visible. Button listeners run on click without closing the dialog, so callers call
 * dismiss themselves.
 */
package com.dradelio.nextbus.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradelio.nextbus.R;

/**
 * An alert dialog built in steps: new MyDialog(context).builder().setTitle(..)...show(). A button
 * appears only once it is set; its listener runs on click and the dialog stays open until the
 * caller dismisses it.
 */
public class MyDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;

	public MyDialog(Context context) {
		this.context = context;
	}

	public MyDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_title.setVisibility(View.GONE);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		txt_msg.setVisibility(View.GONE);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_neg.setVisibility(View.GONE);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos.setVisibility(View.GONE);
		img_line = (ImageView) view.findViewById(R.id.img_line);
		img_line.setVisibility(View.GONE);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		// With a 1080-pixel-wide screen the panel below gets 864 pixels; the int cast drops any
		// fraction, and the height follows the content.
		dialog.setContentView(view);
		// 80% of the screen width
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public MyDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public MyDialog setMsg(String msg) {
		txt_msg.setText(msg);
		txt_msg.setVisibility(View.VISIBLE);
		return this;
	}

	public MyDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public MyDialog setPositiveButton(String text, final View.OnClickListener listener) {
		btn_pos.setText(text);
		btn_pos.setOnClickListener(listener);
		btn_pos.setVisibility(View.VISIBLE);
		// The divider copies the other button's visibility, so it shows only once both buttons are
		// set; a lone positive button keeps it hidden.
		img_line.setVisibility(btn_neg.getVisibility());
		return this;
	}

	public MyDialog setNegativeButton(String text, final View.OnClickListener listener) {
		btn_neg.setText(text);
		btn_neg.setOnClickListener(listener);
		btn_neg.setVisibility(View.VISIBLE);
		// Same rule as setPositiveButton, so the divider appears whichever button is set second.
		img_line.setVisibility(btn_pos.getVisibility());
		return this;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
