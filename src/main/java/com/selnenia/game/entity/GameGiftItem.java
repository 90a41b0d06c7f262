/*
 * Holds one gift list entry that parseJson reads from JSON. getShotName returns "e" and buildJson
 * returns null.
 */
package com.selnenia.game.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GameGiftItem implements JsonParseInterface {

	@Override
	public String getShotName() {
		return "e";
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jo) {
		try {
			infoid = jo.isNull("a") ? 0 : jo.getInt("a");
			title = jo.isNull("b") ? "" : jo.getString("b");
			content = jo.isNull("c") ? "" : jo.getString("c");
			game_image = jo.isNull("d") ? "" : jo.getString("d").trim();
			// Keys are read out of letter order: "h" gives total, "e" gives the start time and "j"
			// gives the user code. Only the image value is trimmed in this method.
			total = jo.isNull("h") ? 0 : jo.getInt("h");
			starttime = jo.isNull("e") ? 0 : jo.getLong("e");
			usercode = jo.isNull("j") ? "" : jo.getString("j");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int infoid;
	public String title;
	public String content;
	public String game_image;
	public int total;
	public long starttime;
	public String usercode;
}
