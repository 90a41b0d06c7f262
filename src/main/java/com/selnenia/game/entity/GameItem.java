/*
 * Holds one game's listing data, which parseJson reads from JSON, along with constant table and
 * column names for storing it. getShotName returns "c" and buildJson returns null.
 */
package com.selnenia.game.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GameItem implements JsonParseInterface {

	@Override
	public String getShotName() {
		return "c";
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jo) {
		try {
			name = jo.isNull("a") ? "" : jo.getString("a");
			image = jo.isNull("b") ? "" : jo.getString("b").trim();
			// count is read with getString and kept as a String, unlike gameid, which is read as
			// an int.
			count = jo.isNull("c") ? "" : jo.getString("c");
			size = jo.isNull("d") ? "" : jo.getString("d");
			androidurl = jo.isNull("e") ? "" : jo.getString("e").trim();
			gameid = jo.isNull("f") ? 0 : jo.getInt("f");
			baoming = jo.isNull("g") ? "" : jo.getString("g");
			desc = jo.isNull("h") ? "" : jo.getString("h");
			// type comes from key "l", not from the next letter after "h".
			type = jo.isNull("l") ? "" : jo.getString("l");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String name;
	public String image;
	public String count;
	public String size;
	public String androidurl;
	public int gameid;
	public String baoming;
	public String desc;
	public String type;

	/**
	 * These constants name a table and its columns: image, name, count, size, androidurl, gameid
	 * and type.
	 */
	public static final String TABLENAME = "gameitem";

	public static final String IMAGE = "image";
	public static final String NAME = "name";
	public static final String COUNT = "count";
	public static final String SIZE = "size";
	public static final String ANDROIDURL = "androidurl";
	public static final String GAMEID = "gameid";
	public static final String TYPE = "type";
}
