/*
 * Reads and writes strings in one private preferences file named config.
 */
package com.selnenia.game.util;

import android.content.Context;

public class SharePrefUtil {

	private static final String NAME = "config";

	public static String getString(Context ctx, String key, String defValue) {
		return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void saveString(Context ctx, String key, String value) {
		// commit writes synchronously, so a getString that follows sees the value.
		ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
