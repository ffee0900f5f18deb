package com.dradelio.nextbus.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the words out of a dictation result.
 */
public class JsonParser {

	/**
	 * Joins the first candidate word ("w" of the first "cw") of each "ws" entry. Bad JSON gives
	 * the words read up to that point.
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// Only the first candidate is taken. An empty "cw" array throws JSONException,
				// which ends the loop at that word.
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
