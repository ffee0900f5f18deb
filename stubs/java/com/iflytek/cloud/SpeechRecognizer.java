// Stand-in for iFlytek's speech SDK recognizer: holds its parameters (key "params" with null clears
// them all) and reports a successful init on the main thread; the words themselves come from the
// RecognizerDialog stand-in.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

	private final Map<String, String> params = new HashMap<String, String>();

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onInit(0));
		return new SpeechRecognizer();
	}

	public void setParameter(String key, String value) {
		if (key.equals("params") && value == null) {
			params.clear();
		} else {
			params.put(key, value);
		}
	}

	public void destroy() {
		params.clear();
	}
}
