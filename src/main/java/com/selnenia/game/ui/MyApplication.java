package com.selnenia.game.ui;

import android.app.Application;
import android.widget.TextView;

import java.io.File;

public class MyApplication extends Application {

	/** The download count badge of ContentActivity's bottom bar. */
	public static TextView tv_download_count;
	/** Folder for downloaded apks, ending in a separator. */
	public static String apkdownload_path;

	@Override
	public void onCreate() {
		super.onCreate();
		// Null when shared storage is unavailable; the apks then go to internal storage.
		File dir = getExternalFilesDir("apk");
		if (dir == null) {
			dir = new File(getFilesDir(), "apk");
		}
		dir.mkdirs();
		// Ends in a separator, so callers append the file name directly, e.g. apkdownload_path +
		// name + ".apk".
		apkdownload_path = dir.getPath() + File.separator;
	}
}
