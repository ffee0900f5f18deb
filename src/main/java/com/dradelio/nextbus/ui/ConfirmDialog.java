/*
 * Shows a question dialog from the confirm_dialog layout in the MyDialogStyle theme, with the
 * title and both button labels given to the constructor. Each button only forwards to the
 * ClickListenerInterface set through setClicklistener. That setter has to run before either button
 * is tapped, because both click handlers call the listener directly.
 */
package com.dradelio.nextbus.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dradelio.nextbus.R;

/**
 * A question with a confirm and a cancel button; the buttons only call the listener, which
 * dismisses the dialog itself.
 */
public class ConfirmDialog extends Dialog {

	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	public ConfirmDialog(Context context, String title, String confirm, String cancel) {
		super(context, R.style.MyDialogStyle);
		setContentView(R.layout.confirm_dialog);
		((TextView) findViewById(R.id.title)).setText(title);
		TextView confirmView = (TextView) findViewById(R.id.myconfirm);
		TextView cancelView = (TextView) findViewById(R.id.mycancel);
		confirmView.setText(confirm);
		cancelView.setText(cancel);
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListenerInterface.doConfirm();
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListenerInterface.doCancel();
			}
		});
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}
}
