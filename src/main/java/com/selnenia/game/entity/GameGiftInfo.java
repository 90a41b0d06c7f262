/*
 * Holds a message and a code string read from keys "a" and "b". An absent or null key gives an
 * empty string, and buildJson and getShotName return null.
 */
package com.selnenia.game.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GameGiftInfo implements JsonParseInterface {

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
			msg = jo.isNull("a") ? "" : jo.getString("a");
			code = jo.isNull("b") ? "" : jo.getString("b");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	public String msg;
	public String code;
}
