/*
 * Holds one update entry: baoming, version text, download address, size, name, image and game id.
 * getShotName returns "i" and buildJson returns null.
 */
package com.selnenia.game.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateItem implements JsonParseInterface {

	@Override
	public String getShotName() {
		return "i";
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jo) {
		try {
			baoming = jo.isNull("a") ? "" : jo.getString("a");
			versions = jo.isNull("b") ? "" : jo.getString("b");
			androidurl = jo.isNull("c") ? "" : jo.getString("c").trim();
			size = jo.isNull("d") ? "" : jo.getString("d");
			gamename = jo.isNull("e") ? "" : jo.getString("e");
			image = jo.isNull("f") ? "" : jo.getString("f").trim();
			// As in GameMainload, the game id is read from "id". The download address and the
			// image are the only values trimmed.
			gameid = jo.isNull("id") ? 0 : jo.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String baoming;
	public String versions;
	public String androidurl;
	public String size;
	public String gamename;
	public String image;
	public int gameid;

}
