/*
 * Holds an update-check reply that parseJson reads: a result code, a download address, a version
 * number, two size strings and a description.
 */
package com.selnenia.game.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class NewVersion implements JsonParseInterface {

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
			result_code = jo.isNull("a") ? 0 : jo.getInt("a");
			url = jo.isNull("b") ? "" : jo.getString("b").trim();
			// A missing or empty value gives 1.0.
			version = jo.isNull("c") ? 1.0 : "".equals(jo.getString("c")) ? 1.0 : jo.getDouble("c");
			// If "c" holds text that is not a number, getDouble throws, and the size and
			// description fields after it keep their old values.
			new_size = jo.isNull("d") ? "" : jo.getString("d");
			old_size = jo.isNull("e") ? "" : jo.getString("e");
			description = jo.isNull("f") ? "" : jo.getString("f");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int result_code;
	public String url;
	public double version;
	public String new_size;
	public String old_size;
	public String description;
}
