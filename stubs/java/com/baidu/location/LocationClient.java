// Stand-in for Baidu's location SDK client: the device's position is the system property
// nextbus.location ("lat,lon", bd09ll). Each start() reports that one fix to the registered
// listeners on the main thread, unless stop() comes first; with the property unset no fix comes,
// and with any other value a failed one (TypeServerError, no position).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		// The option is kept but never read. The Baidu client honours its coorType and scanSpan.
		this.option = option;
	}

	public void start() {
		started = true;
		String fix = System.getProperty("nextbus.location");
		if (fix == null) {
			return;
		}
		String[] latLon = fix.split(",");
		BDLocation found;
		try {
			found = new BDLocation(Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim()),
					BDLocation.TypeNetWorkLocation);
		} catch (RuntimeException e) {
			found = new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, BDLocation.TypeServerError);
		}
		final BDLocation location = found;
		main.post(() -> {
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				if (started) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
