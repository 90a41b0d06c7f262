/*
 * Fills the game detail fields from the single-letter JSON keys a to m, storing "" for a missing
 * or null key. getShotName and buildJson both return null.
 */
package com.selnenia.game.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDetail implements JsonParseInterface {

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
		// If any get throws, the fields after it stay null rather than "".
		try {
			name = jo.isNull("a") ? "" : jo.getString("a");
			// Only keys b, e and j to m are trimmed; the other strings are kept exactly as sent.
			image = jo.isNull("b") ? "" : jo.getString("b").trim();
			count = jo.isNull("c") ? "" : jo.getString("c");
			size = jo.isNull("d") ? "" : jo.getString("d");
			androidurl = jo.isNull("e") ? "" : jo.getString("e").trim();
			versions = jo.isNull("f") ? "" : jo.getString("f");
			baoming = jo.isNull("g") ? "" : jo.getString("g");
			description = jo.isNull("h") ? "" : jo.getString("h");
			type = jo.isNull("i") ? "" : jo.getString("i");
			jietu1 = jo.isNull("j") ? "" : jo.getString("j").trim();
			jietu2 = jo.isNull("k") ? "" : jo.getString("k").trim();
			jietu3 = jo.isNull("l") ? "" : jo.getString("l").trim();
			jietu4 = jo.isNull("m") ? "" : jo.getString("m").trim();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String name;
	public String image;
	public String count;
	public String size;
	public String androidurl;
	public String versions;
	public String baoming;
	public String description;
	public String type;
	public String jietu1;
	public String jietu2;
	public String jietu3;
	public String jietu4;
}
