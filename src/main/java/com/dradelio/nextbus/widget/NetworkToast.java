package com.dradelio.nextbus.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dradelio.nextbus.R;

/**
 * A toast whose view is layout view_no_network; setText changes the message even while it is
 * shown, so one toast can be reused.
 */
public class NetworkToast extends Toast {

	private TextView message;

	/**
	 * setText needs message, which only makeText_2 sets.
	 */
	public NetworkToast(Context context) {
		super(context);
	}

	public static NetworkToast makeText_2(Context context, CharSequence text, int duration) {
		NetworkToast toast = new NetworkToast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_no_network, null);
		toast.message = (TextView) view.findViewById(R.id.tips_msg2);
		toast.message.setText(text);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}

	@Override
	public void setText(CharSequence s) {
		message.setText(s);
	}
}
