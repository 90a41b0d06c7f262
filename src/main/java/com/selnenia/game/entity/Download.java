/*
 * Parses a progress snapshot from JSON keys a, b and c, with 0, 0 and false for a missing or null
 * key. getShotName and buildJson both return null.
 */
package com.selnenia.game.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** Download progress, carried as a Handler message object. */
public class Download implements JsonParseInterface {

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
			// If a value has the wrong type, parsing stops at that key and the fields after it
			// keep their defaults.
			current_size = jo.isNull("a") ? 0 : (float) jo.getDouble("a");
			total_size = jo.isNull("b") ? 0 : (float) jo.getDouble("b");
			isPause = jo.isNull("c") ? false : jo.getBoolean("c");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// float, so current_size/total_size gives a fraction
	public float current_size;
	public float total_size;
	public boolean isPause;
}
