// Stand-in for iFlytek's speech SDK result: the recognizer's JSON for what was heard.
package com.iflytek.cloud;

public class RecognizerResult {

	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
