/*
 * Shows a modal spinner dialog with a message. One static reference lets showDialog close any
 * dialog still open before showing a new one, and lets dismissDialog close it. rotaAnimation
 * supplies the spinner's endless rotation.
 */
package com.selnenia.game.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.selnenia.game.R;

/** One progress dialog at a time. */
public class DialogUtil {

	private static Dialog dialog;

	public static void showDialog(Context ctx, String msg, boolean cancelable) {
		// Closes the previous dialog first, so repeated calls never stack dialogs.
		dismissDialog();
		View view = LayoutInflater.from(ctx).inflate(R.layout.ttw_pd, null);
		((TextView) view.findViewById(R.id.tv_msg)).setText(msg);
		view.findViewById(R.id.iv_loadding).startAnimation(rotaAnimation());
		dialog = new Dialog(ctx, R.style.customDialog);
		dialog.setCancelable(cancelable);
		dialog.setContentView(view);
		dialog.show();
	}

	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a second dismiss does nothing.
		dialog = null;
	}

	/** Endless spin around the view's centre, for iv_loadding. */
	public static Animation rotaAnimation() {
		// One full turn every 1000 ms, repeated without end, at constant speed because of the
		// linear interpolator.
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setInterpolator(new LinearInterpolator());
		return ra;
	}
}
