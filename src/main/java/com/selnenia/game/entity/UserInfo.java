/*
 * Holds a code, a user name and jifen read from keys "a" to "c". Absent keys give 0 or an empty
 * string, and a parse error leaves the fields after the failing key unchanged.
 */
package com.selnenia.game.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements JsonParseInterface {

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
			code = jo.isNull("a") ? 0 : jo.getInt("a");
			username = jo.isNull("b") ? "" : jo.getString("b");
			jifen = jo.isNull("c") ? 0 : jo.getInt("c");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int code;
	public String username;
	public int jifen;
}
