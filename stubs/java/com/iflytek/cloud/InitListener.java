// Stand-in for iFlytek's speech SDK init listener: told the outcome (0 = success) of creating a
// recognizer or a recognizer dialog.
package com.iflytek.cloud;

public interface InitListener {

	void onInit(int code);
}
