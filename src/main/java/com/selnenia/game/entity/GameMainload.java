/*
 * Holds a game entry with name, image, server name, server time, daojishi, download address,
 * baoming and game id, all read by parseJson. getShotName returns "d" and buildJson returns null.
 */
package com.selnenia.game.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMainload implements JsonParseInterface {

	@Override
	public String getShotName() {
		return "d";
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jo) {
		try {
			game_name = jo.isNull("a") ? "" : jo.getString("a");
			game_image = jo.isNull("b") ? "" : jo.getString("b").trim();
			server_name = jo.isNull("c") ? "" : jo.getString("c");
			// server_time and daojishi are kept as strings and are not parsed as times.
			server_time = jo.isNull("d") ? "" : jo.getString("d");
			daojishi = jo.isNull("e") ? "" : jo.getString("e");
			androidurl = jo.isNull("f") ? "" : jo.getString("f").trim();
			baoming = jo.isNull("g") ? "" : jo.getString("g");
			// The game id comes from the key "id", not from a single letter; if that key is absent
			// the field gets 0.
			gameid = jo.isNull("id") ? 0 : jo.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String game_name;
	public String game_image;
	public String server_name;
	public String server_time;
	public String daojishi;
	public String androidurl;
	public String baoming;
	public int gameid;
}
