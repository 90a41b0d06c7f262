/*
 * Declares the methods the JSON entity classes implement: a short name, building JSON and parsing
 * JSON.
 */
package com.selnenia.game.entity;

import org.json.JSONObject;

public interface JsonParseInterface {
	public String getShotName();

	public JSONObject buildJson();

	public void parseJson(JSONObject jo);
}
