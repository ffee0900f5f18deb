// Stand-in for iFlytek's speech SDK dictation dialog. It takes the microphone's place: show() hands
// the listener, on the main thread, the words set by setSpokenWords (tests) or else the system
// property nextbus.voice, as one last RecognizerResult in the recognizer's JSON form (one "ws"
// entry per space-separated word). With no words it reports error 10118 (nothing was said).
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONObject;

public class RecognizerDialog {

	private static String spokenWords;

	private final Handler main = new Handler(Looper.getMainLooper());
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, final InitListener initListener) {
		main.post(() -> initListener.onInit(0));
	}

	/** The words the next show() hears; null leaves it to nextbus.voice. */
	public static void setSpokenWords(String words) {
		spokenWords = words;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows no window; the SDK's dialog shows one while it listens.
	 */
	public void show() {
		final RecognizerDialogListener to = listener;
		String words = spokenWords != null ? spokenWords : System.getProperty("nextbus.voice");
		if (words == null || words.trim().isEmpty()) {
			main.post(() -> to.onError(new SpeechError(10118, "您好像没有说话哦")));
			return;
		}
		StringBuilder ws = new StringBuilder();
		for (String word : words.trim().split("\\s+")) {
			ws.append(ws.length() == 0 ? "" : ",").append("{\"bg\":0,\"cw\":[{\"sc\":0.0,\"w\":")
					.append(JSONObject.quote(word)).append("}]}");
		}
		final RecognizerResult result = new RecognizerResult(
				"{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[" + ws + "]}");
		main.post(() -> to.onResult(result, true));
	}
}
