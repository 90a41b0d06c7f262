/*
 * Keeps login state in static fields shared with the rest of the app and restores it in a started
 * service. startService launches the service only if ActivityManager does not list it as running.
 * Each onStartCommand uploads a start log. When the user is not logged in, it also logs in again
 * with the username and password saved in shared preferences.
 */
package com.selnenia.game.engin;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.selnenia.game.entity.UserInfo;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.SharePrefUtil;
import com.selnenia.game.util.ThreadPoolManager;
import com.selnenia.game.util.Util;

import java.util.List;

public class UserInfoService extends Service {
	/**
	 * The login task writes these static fields on a pool thread, and other code reads them.
	 */
	public static UserInfo userinfo;
	public static boolean isLogin = false;
	public static String ptb = "0";
	public static String agentid;
	public static String appid;
	public static String Imei;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// 启动服务的方法
	public static void startService(Context ctx) {
		if (!isServiceRun(ctx)) {
			// 开启服务 一个本地服务即可
			Intent serviceIntent = new Intent("userinfo.service.action");
			serviceIntent.setPackage(ctx.getPackageName());
			ctx.startService(serviceIntent);
			Util.GetAgtid(ctx);
			Util.getGameAndAppId(ctx);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	// 上传启动日志，并用保存的账号自动登录
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				GetDataImpl.getInstance(getApplication()).SetStartLog(agentid,appid,Imei);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}

		}.execute();
		
		if(null==userinfo||!isLogin){
			final String username = SharePrefUtil.getString(this, "login_username", "");
			final String pwd = SharePrefUtil.getString(this, "login_pwd", "");
			// Empty strings are the defaults read above, so login is attempted only when both
			// values were saved.
			if(!"".equals(username)&&!"".equals(pwd)){
				ThreadPoolManager.getInstance().addTask(new Runnable() {
					@Override
					public void run() {
						userinfo = GetDataImpl.getInstance(UserInfoService.this).userLogin(username, pwd);
						// A failed result still replaces userinfo; isLogin turns true only when
						// the code is 1.
						if(userinfo!=null&&userinfo.code==1){
							isLogin = true;
						}
					}
				});
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, which reruns
		// this method and its auto-login.
		return START_STICKY;

	}

	private static boolean isServiceRun(Context ctx) {
		// 获取ActivityManager
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// 获取正在运行的所有服务的信息
		// 参数表示 maximum number of services to return活动管理器希望获得的最大服务数
		List<ActivityManager.RunningServiceInfo> runServices = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (runServices == null || runServices.size() == 0) {
			return false;
		}
		for (int i = 0; i < runServices.size(); i++) {
			if (runServices.get(i).service.getClassName().equals(UserInfoService.class.getName())) {
				return true;
			}
		}
		return false;
	}
}
