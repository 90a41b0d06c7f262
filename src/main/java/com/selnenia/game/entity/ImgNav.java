/*
 * Holds an image address and a game id. buildJson writes them under keys "u" and "g", the same
 * keys parseJson reads them back from, and getShotName returns "a".
 */
package com.selnenia.game.entity;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class ImgNav implements JsonParseInterface{

	public String imageurl;
	public int gameid;

	@Override
	public String getShotName() {
		return "a";
	}

	@Override
	public JSONObject buildJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("u", imageurl);
			jo.put("g", gameid);
		} catch (JSONException e) {
			e.printStackTrace();
			// On failure the caller gets null, not a half-filled object.
			jo = null;
		}
		return jo;
	}

	@Override
	public void parseJson(JSONObject jo) {
		try {
			imageurl = jo.isNull("u") ? "" : jo.getString("u").trim();
			gameid = jo.isNull("g") ? 0 : jo.getInt("g");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * bm is set by neither parseJson nor buildJson.
	 */
	public Bitmap bm;

	public static final String TABLENAME = "imgnav";

	public static final String IMAGEURL = "imageurl";
	public static final String GAMEID = "gameid";

}
