package com.selnenia.game.util;

import com.selnenia.game.entity.JsonParseInterface;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

	/** One JSON object → entity; null when the text does not parse. */
	public static <T extends JsonParseInterface> T parseJson2ObjectNoShotName(Class<T> c, String json) {
		try {
			// Needs a public no-argument constructor; any failure, including one thrown in
			// parseJson, yields null.
			T t = c.newInstance();
			t.parseJson(new JSONObject(json));
			return t;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** JSON array → entity array; null when the text does not parse. */
	@SuppressWarnings("unchecked")
	public static <T extends JsonParseInterface> T[] parseJson2ArrayNoShotName(Class<T> c, String json) {
		try {
			JSONArray ja = new JSONArray(json);
			// Array.newInstance builds a real array of the element class, so the unchecked cast
			// holds at runtime. One bad element makes the whole result null.
			T[] ts = (T[]) Array.newInstance(c, ja.length());
			for (int i = 0; i < ja.length(); i++) {
				ts[i] = c.newInstance();
				ts[i].parseJson(ja.getJSONObject(i));
			}
			return ts;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
