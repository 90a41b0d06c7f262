/*
 * Writes info-level log lines; appending an empty string logs a null message as the text null.
 */
package com.selnenia.game.util;

import android.util.Log;

public class Logger {

	public static void msg(String tag, String msg) {
		Log.i(tag, msg + "");
	}
}
