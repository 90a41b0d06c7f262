/*
 * Converts density-independent sizes to pixels and reads the screen width, both from the context's
 * display metrics.
 */
package com.selnenia.game.util;

import android.content.Context;

public class DimensionUtil {

	/** dp → px, rounded. */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds half up for positive sizes: 3 dp at density 1.5 is
		// 4.5, plus 0.5 gives 5.
		return (int) (dpValue * density(context) + 0.5f);
	}

	/** Screen width in px. */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float density(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
