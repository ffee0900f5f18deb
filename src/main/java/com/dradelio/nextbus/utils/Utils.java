package com.dradelio.nextbus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.dradelio.nextbus.R;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

/**
 * Small helpers shared by the pages: tips toasts, empty checks, device id and app version.
 */
public class Utils {

	/**
	 * Shows a short toast with the icon and the text (layout view_exit: imageView1 + tips_msg).
	 * The toast is made by Toast.makeText, so its text is also the toast's own text.
	 */
	public static void showTips(int iconRes, String text, Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_exit, null);
		((ImageView) view.findViewById(R.id.imageView1)).setImageResource(iconRes);
		((TextView) view.findViewById(R.id.tips_msg)).setText(text);
		// makeText sets the duration; setView then replaces the standard look with the inflated
		// view.
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	/**
	 * True for a GPS, network or offline fix; false for null or a failed one, which gives no point.
	 */
	public static boolean isLocated(BDLocation location) {
		return location != null && (location.getLocType() == BDLocation.TypeGpsLocation
				|| location.getLocType() == BDLocation.TypeNetWorkLocation
				|| location.getLocType() == BDLocation.TypeOffLineLocation);
	}

	/**
	 * True for null, a blank String, an empty Collection or an empty Map; any other object is
	 * not empty.
	 */
	public static boolean isNullOrEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			// trim() makes whitespace-only text, such as "  ", count as empty.
			return obj.toString().trim().length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		return false;
	}

	/**
	 * The device's ANDROID_ID, or else a random UUID made once and kept in the "device"
	 * preferences.
	 */
	public static String getMyUUID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// ANDROID_ID is used whenever the platform returns one that is not blank.
		if (!isNullOrEmpty(id)) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		id = sp.getString("uuid", null);
		// Made only when nothing is stored yet, so later calls return the same id.
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit() writes before returning, so the id is stored before the caller gets it.
			sp.edit().putString("uuid", id).commit();
		}
		return id;
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Callers get an empty version string in this case.
			return "";
		}
	}
}
