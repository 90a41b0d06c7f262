/*
 * Static helpers for an Android game client. They query the PackageManager for installed and
 * third-party packages, match a given game list against what is installed, and read channel and
 * app ids from the APK and its manifest meta-data. They also report storage, version, running-task
 * and list-height facts. The class keeps no state of its own; results are either returned or
 * written into static fields of UserInfoService (agentid, appid, Imei) for other code to read.
 */
package com.selnenia.game.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.entity.MyGame;
import com.selnenia.game.entity.UserDeviceInfo;
import com.selnenia.game.ui.MyApplication;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;

public class Util {

	/**
	 * Tag passed to Logger.msg by the logging calls in this class.
	 */
	private static final String TAG = "Util";

	/**
	 * Returns true only when the package lookup succeeds; a NameNotFoundException means the
	 * package is absent, and an IllegalArgumentException is printed and also treated as not
	 * installed.
	 */
	public static boolean isInstall(Context context, String pkgName) {
		try {
			// Only this package is looked up, on each call, so the answer is current and no row bind
			// lists every installed package.
			context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// not installed
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

	// 获取全部应用程序包名
	public static List<String> getAllPackageName(Context mcontext) {

		// The package list is read on each call, so apps installed or removed later are seen by
		// getMygames.
		PackageManager packageManager = mcontext.getPackageManager();
		List<PackageInfo> packageinfos = packageManager
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		List<String> packagenames = new ArrayList<>();
		// Collects just the package names, in the order PackageManager returns them, so an empty
		// package list yields an empty list.
		for (int i = 0; i < packageinfos.size(); i++) {
			packagenames.add(packageinfos.get(i).packageName);
		}

		return packagenames;
	}

	/**
	 * 获取已安装的游戏
	 * 
	 * @param context
	 * @param games
	 * @return
	 */
	public static List<MyGame> getMygames(Context context,
			List<MyGame> games) {

		List<String> packages = getAllPackageName(context);
		List<MyGame> myGames = new ArrayList<MyGame>();

		// Each game is compared with every installed package, so the cost is games times packages;
		// a name listed twice in games is added twice.
		int length = games.size();
		for (int i = 0; i < length; i++) {
			String baoming = games.get(i).baoming;
			Logger.msg(TAG, "__________:" + baoming);
			int pakcagSzie = packages.size();
			for (int j = 0; j < pakcagSzie; j++) {
				if (packages.get(j).equals(baoming)) {
					myGames.add(games.get(i));
				}
			}
		}
		// A second pass fills in the icon and display label from the device for each matched game,
		// overwriting whatever title the input object held. If a package disappears between the
		// two passes, its game stays in the result with its old icon and title.
		PackageManager pm = context.getPackageManager();
		for (int i = 0; i < myGames.size(); i++) {
			try {
				myGames.get(i).icon_drawable = pm.getPackageInfo(
						myGames.get(i).baoming, PackageManager.GET_UNINSTALLED_PACKAGES).applicationInfo
						.loadIcon(pm);
				myGames.get(i).title = pm
						.getPackageInfo(myGames.get(i).baoming, PackageManager.GET_UNINSTALLED_PACKAGES).applicationInfo
						.loadLabel(pm).toString();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		Logger.msg(TAG, "我的游戏的个数：" + myGames.size());
		return myGames;
	}

	/**
	 * 删除下载的apk
	 * 
	 * @param c
	 */
	public static boolean deleteDownloadApk(Context c, String apkname) {

		// The directory string is joined directly with the name, so apkdownload_path must end with
		// a separator; for a name "abc" the file is that path plus "abc.apk".
		File file = new File(MyApplication.apkdownload_path
				+ apkname + ".apk");

		boolean result = false;

		// The result tells whether the file existed, and a missing file gives false; the return
		// value of delete is not checked.
		if (file.exists()) {
			file.delete();

			result = true;
		}

		return result;
	}

	// 获取sdcard可用空间大小
	public static long getScardAvaiableSize() {
		// Stays 0 when external storage is not mounted, so callers get 0 bytes rather than an
		// error.
		long availableSize = 0;
		// 判断存储卡是否可用
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File sdcardDir = Environment.getExternalStorageDirectory(); // 路径

			// 拿到SDCard卡的根目录
			StatFs sf = new StatFs(sdcardDir.getPath());

			// 获取单个数据块的大小
			long blockSize = sf.getBlockSize();

			// 获取数据块的总数
			long blockCount = sf.getBlockCount();

			// 获取可用数据块的个数
			long availableBlocks = sf.getAvailableBlocks();

			// Both factors are longs, so the product is computed in 64 bits; for example 1,000,000
			// free blocks of 4096 bytes gives 4,096,000,000.
			availableSize = availableBlocks * blockSize;
		}
		return availableSize;
	}

	/**
	 * 将bytes单位转为KB/MB
	 * 
	 * @param size
	 * @return
	 */
	public static String getFormatSize(double size) {

		Logger.msg(TAG, "size:" + size);

		String suffix = "";

		// Divides by 1024 at most twice: 512 stays "512" with no suffix, 1536 becomes 1.5 with
		// "KB", and 2621440 becomes 2.5 with "MB"; anything larger is still shown in MB.
		if (size >= 1024) {
			suffix = "KB";
			size /= 1024;
			if (size >= 1024) {
				suffix = "MB";
				size /= 1024;
			}
		}

		// The default pattern of the current locale is used, so the decimal separator and the
		// number of fraction digits follow the device locale, with grouping every three digits.
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setGroupingSize(3);
		StringBuilder resultBuffer = new StringBuilder(decimalFormat.format(size));

		resultBuffer.append(suffix);

		return resultBuffer.toString();
	}
	

	/**
	 * 获取手机第三方安装的软件包名
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserDeviceInfos(Context context) {
		PackageManager mPm = context.getPackageManager();
		List<PackageInfo> list = mPm
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

		List<UserDeviceInfo> infos = new ArrayList<UserDeviceInfo>();

		for (PackageInfo info : list) {
			// 首先判断当前app是否为第三方app，标志flag
			// ApplicationInfo.FLAG_SYSTEM,当app设置该标志之后就是系统级别的app
			// 默认是0，表示普通的第三方app
			if ((info.applicationInfo.flags & info.applicationInfo.FLAG_SYSTEM) <= 0) {
				UserDeviceInfo deviceInfo = new UserDeviceInfo();

				deviceInfo.baoming = info.packageName;
				deviceInfo.versions = info.versionCode;
				infos.add(deviceInfo);
			}
		}

		// Each kept app becomes one element from its buildJson, so the string is a JSON array with
		// one entry per third-party app, or "[]" when none qualify.
		JSONArray array = new JSONArray();
		for (UserDeviceInfo info : infos) {
			array.put(info.buildJson());
		}
		return array.toString();
	}

	/**
	 * 获得当前应用的版本信息
	 * 
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {

		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Falls back to 1 when the app's own package cannot be found.
		return 1;
	}

	/**
	 * 判断当前程序是否在运行
	 * 
	 * @param context
	 *            应用上下文
	 * @param packageName
	 *            需要判断的应用的包名
	 * @return boolean 判断的应用是否在运行
	 */
	@SuppressWarnings("deprecation")
	public static boolean isAppRunning(Context context, String packageName)
			throws Exception {

		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the first 100 tasks returned are scanned; a task counts when either its top or its
		// base activity belongs to the given package.
		List<ActivityManager.RunningTaskInfo> runningTasks = mActivityManager
				.getRunningTasks(100);

		boolean isAppRunning = false;

		for (ActivityManager.RunningTaskInfo amTaskInfo : runningTasks) {
			if (amTaskInfo.topActivity.getPackageName().equals(packageName)
					|| amTaskInfo.baseActivity.getPackageName().equals(
							packageName)) {
				isAppRunning = true;
				break;
			}
		}

		Logger.msg(TAG, packageName + "  是否正在运行：" + isAppRunning);

		return isAppRunning;
	}

	/**
	 * 取得渠道号
	 * 
	 * @param context
	 */
	public static void GetAgtid(Context context) {
		ApplicationInfo appInfo = context.getApplicationInfo();
		String sourceDir = appInfo.sourceDir;
		
		String result = "";
		
		ZipFile zipfile = null;
		
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				// Takes the first APK entry whose path starts with META-INF/gamechannel; if none
				// exists or the APK cannot be read, result stays empty.
				if (entryName.startsWith("META-INF/gamechannel")) {
					result = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (zipfile!=null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// For an entry "META-INF/gamechannel_abc_1" the split has three parts, and the id becomes
		// everything after the first underscore, "abc_1". An empty result splits into one part, so
		// the id is read from the "ZWJ_AGENT" manifest meta-data instead.
		String[] split = result.split("_");
		//判断渠道名称是否包含有下划线 
		if (split == null || split.length < 2) {
			PackageManager pm = context.getPackageManager();
			try {
				ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = applicationInfo.metaData;
				UserInfoService.agentid = bundle.getString("ZWJ_AGENT");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			UserInfoService.agentid = result.substring(split[0].length() + 1);
		}

	}

	public static void getGameAndAppId(Context c) {

		PackageManager pm = c.getPackageManager();
		try {
			ApplicationInfo appinf = pm.getApplicationInfo(c.getPackageName(),
					PackageManager.GET_META_DATA);

			TelephonyManager tm = (TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE);

			// The device id is read before the meta-data check, but it is stored only when the
			// meta-data bundle exists, together with the app id.
			String Imei = tm.getDeviceId();

			Bundle bundle = appinf.metaData;
			if (bundle != null) {

				// CY_APPID is read as an int and turned into a string; Bundle.getInt gives 0 for a
				// missing key, so the id would then be "0".
				UserInfoService.appid = bundle.getInt("CY_APPID") + "";
				UserInfoService.Imei = Imei;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 计算listview的高度，适应scrollview在listview的滑动冲突
	 * 
	 * @param listView
	 */
	public static void setListViewHeight(ListView listView) {

		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();

		// Without an adapter the layout is left unchanged.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;

		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// Passing 0 for both specs measures each row unconstrained, so getMeasuredHeight gives
			// the row's natural height. Each row view is built fresh from the adapter, with no
			// view reused.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// With n items there are n-1 dividers; for 3 rows of 100px and a 2px divider the height is
		// 300 + 2*2 = 304. An empty adapter gives 0.
		params.height = totalHeight + (listView.getDividerHeight())
				* Math.max(listAdapter.getCount() - 1, 0);
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);

	}

}
