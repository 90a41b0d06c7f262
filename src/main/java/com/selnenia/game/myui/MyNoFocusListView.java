package com.selnenia.game.myui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView for layouts that never takes focus. */
public class MyNoFocusListView extends ListView {

	public MyNoFocusListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after super, so it overrides any focusable attribute from the layout.
		setFocusable(false);
	}
}
