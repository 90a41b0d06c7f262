/*
 * Parses a package name, a size, an id and two flags from keys a to e, defaulting to "" or 0.
 * getShotName and buildJson both return null.
 */
package com.selnenia.game.entity;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGame implements JsonParseInterface {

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
			baoming = jo.isNull("a") ? "" : jo.getString("a").trim();
			size = jo.isNull("b") ? "" : jo.getString("b");
			// getInt throws on a value it cannot read as a number, and the two flags after it then
			// stay 0.
			infoid = jo.isNull("c") ? 0 : jo.getInt("c");
			iflibao = jo.isNull("d") ? 0 : jo.getInt("d");
			ifserver = jo.isNull("e") ? 0 : jo.getInt("e");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String baoming;
	public String size;
	public int infoid;
	public int iflibao;// 1 有礼包
	public int ifserver;// 1 有新服
	/** Title and icon are not set from JSON: Util.getMygames reads them from the installed package. */
	public String title;
	public Drawable icon_drawable;
}
