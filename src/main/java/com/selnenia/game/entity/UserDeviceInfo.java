/*
 * Only writes JSON: buildJson puts baoming under "b" and versions under "c", while parseJson does
 * nothing. getShotName returns "h".
 */
package com.selnenia.game.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDeviceInfo implements JsonParseInterface{

	@Override
	public String getShotName() {
		return "h";
	}

	@Override
	public JSONObject buildJson() {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			jo.put("b", baoming);
			jo.put("c", versions);
		} catch (JSONException e) {
			e.printStackTrace();
			// A failed put makes buildJson return null rather than a partial object.
			jo = null;
		}
		return jo;
	}

	@Override
	public void parseJson(JSONObject jo) {

	}
	public String baoming;
	public int versions;

}
