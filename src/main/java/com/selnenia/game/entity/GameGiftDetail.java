/*
 * Holds the full detail of one gift, which parseJson reads from keys "a" to "k". getShotName
 * returns "f" and buildJson returns null.
 */
package com.selnenia.game.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GameGiftDetail implements JsonParseInterface{

	@Override
	public String getShotName() {
		return "f";
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jo) {
		try {
			infoid = jo.isNull("a") ? 0 : jo.getInt("a");
			gameid = jo.isNull("b") ? 0 : jo.getInt("b");
			title = jo.isNull("c") ? "" : jo.getString("c");
			content = jo.isNull("d") ? "" : jo.getString("d");
			// The image, the download address and the user code are trimmed, so " a.png " is
			// stored as "a.png".
			game_image = jo.isNull("e") ? "" : jo.getString("e").trim();
			// Start and end times are stored as received, with no scaling by 1000 as in
			// ConversionGift.
			starttime = jo.isNull("f") ? 0 : jo.getLong("f");
			endtime = jo.isNull("g") ? 0 : jo.getLong("g");
			total = jo.isNull("h") ? 0 : jo.getInt("h");
			baoming = jo.isNull("i") ? "" : jo.getString("i");
			androidurl = jo.isNull("j") ? "" : jo.getString("j").trim();
			usercode = jo.isNull("k") ? "" : jo.getString("k").trim();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	public int infoid;
	public int gameid;
	public String title;
	public String content;
	public String game_image;
	public long starttime;
	public long endtime;
	public int total;
	public String baoming;
	public String androidurl;
	public String usercode;
}
