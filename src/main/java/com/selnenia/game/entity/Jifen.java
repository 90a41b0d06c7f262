/*
 * Parses a title, a trimmed code and a creation time from keys a, b and c; a missing or null value
 * becomes "" or 0.
 */
package com.selnenia.game.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Jifen implements JsonParseInterface {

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
			title = jo.isNull("a") ? "" : jo.getString("a");
			code = jo.isNull("b") ? "" : jo.getString("b").trim();
			// The server sends seconds; kept in milliseconds, as the screen formats it directly.
			create_time = jo.isNull("c") ? 0 : (jo.getLong("c") * 1000L);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String title;
	public String code;
	/**
	 * 0 when no time was sent; otherwise the seconds value times 1000.
	 */
	public long create_time;
}
