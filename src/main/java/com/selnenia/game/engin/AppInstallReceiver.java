/*
 * Deletes the downloaded apk and its download record when a package finishes installing. On
 * ACTION_PACKAGE_ADDED it takes the package name from the intent data and looks up the matching
 * download through the DownloadService manager. It then deletes the file and removes the entry.
 */
package com.selnenia.game.engin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.sample.download.DownloadInfo;
import com.lidroid.xutils.sample.download.DownloadManager;
import com.lidroid.xutils.sample.download.DownloadService;
import com.selnenia.game.util.Logger;
import com.selnenia.game.util.Util;

/**
 * Intent.ACTION_PACKAGE_ADDED 新应用安装事件广播接收器
 */
public class AppInstallReceiver extends BroadcastReceiver {
	private static final String TAG ="BootReceiver";
	public static final String PACAGENAME = "packagename";
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.msg(TAG, "\u5e7f\u64ad\u6765\u4e86\uff1a"+intent.getAction());
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
			// Drops the 8-character scheme prefix, so "package:com.example.game" becomes
			// "com.example.game".
			String pacageName = intent.getDataString().substring(8);
			//删除已安装应用的下载apk
			try{
				// Cleanup runs only while this app is running (one of its activities heads or roots a task);
				// if the check throws, cleanup still goes ahead.
				if(!Util.isAppRunning(context, context.getPackageName())){
					return;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure during lookup, file deletion or removal is caught and printed, so the
			// broadcast handling never ends in an exception.
			try{
				DownloadManager dm = DownloadService.getDownloadManager(context);
				DownloadInfo dinfo = dm.getDownloadInfoByPackagename(pacageName);
				
				Util.deleteDownloadApk(context, dinfo.getFileName());
				dm.removeDownload(dinfo);
			}catch (DbException dbe) {
				dbe.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
