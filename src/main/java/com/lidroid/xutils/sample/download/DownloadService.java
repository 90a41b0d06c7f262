package com.lidroid.xutils.sample.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Holds the app's one DownloadManager. The service itself is never started: callers only use
 * getDownloadManager.
 */
public class DownloadService extends Service {

	private static DownloadManager downloadManager;

	/**
	 * Synchronized so that concurrent first calls build a single manager. Any Context may be
	 * passed; only its application context is kept.
	 */
	public static synchronized DownloadManager getDownloadManager(Context ctx) {
		Context app = ctx.getApplicationContext();
		// One manager per Application, which is one per process on a device.
		if (downloadManager == null || downloadManager.ctx != app) {
			downloadManager = new DownloadManager(app);
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the manager is reached only through getDownloadManager.
		return null;
	}
}
