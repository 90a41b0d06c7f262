/*
 * Holds one jifen log line: an amount, a creation time and beizhu, read from keys "a" to "c".
 * buildJson and getShotName return null.
 */
package com.selnenia.game.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class JifenLog implements JsonParseInterface {

	@Override
	public String getShotName() {
		return null;
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jo) {
		try {
			jifen = jo.isNull("a") ? 0 : jo.getInt("a");
			create_time = jo.isNull("b") ? 0 : jo.getLong("b");
			beizhu = jo.isNull("c") ? "" : jo.getString("c");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int jifen;
	public long create_time;
	public String beizhu;
	/**
	 * parseJson does not read status, so it keeps its default of 0 until set directly.
	 */
	public int status;
}
