/*
 * Holds a category's id, name, count and icon address, which parseJson reads from keys "a" to "d".
 * buildJson and getShotName return null.
 */
package com.selnenia.game.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCategory implements JsonParseInterface{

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
		// Missing or null keys give 0 or an empty string.
		try {
			id = jo.isNull("a") ? 0 : jo.getInt("a");
			name = jo.isNull("b") ? "" : jo.getString("b");
			count = jo.isNull("c") ? 0 : jo.getInt("c");
			icon_url = jo.isNull("d") ? "" : jo.getString("d");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int id;
	public int count;
	public String name;
	public String icon_url;
}
