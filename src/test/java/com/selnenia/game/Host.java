package com.selnenia.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.stub.StubServer;
import com.selnenia.game.ui.ContentActivity;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.ThreadPoolManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in tests: a fresh process state, the server stand-in, the network switch and time to settle. */
public final class Host {

	private Host() {
	}

	/** Call first in each test: the stand-in reset, and the app's process-wide state as a new process has it. */
	public static StubServer start() {
		// StubServer is reset before each test so requests and replies do not carry over from an
		// earlier one.
		StubServer server = StubServer.start();
		server.reset();
		// Clearing the singleton field makes the next getInstance build a fresh GetDataImpl, as in
		// a new process.
		ReflectionHelpers.setStaticField(GetDataImpl.class, "getdataImpl", null);
		UserInfoService.userinfo = null;
		UserInfoService.isLogin = false;
		return server;
	}

	/** ContentActivity from the launcher intent, and UserInfoService started as Android does after startService. */
	public static ContentActivity launch() {
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Robolectric records startService without running it, so the service ContentActivity
		// asked for is created and started here by hand.
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		Robolectric.buildService(UserInfoService.class, service).create().startCommand(0, 1);
		return activity;
	}

	/** Installs a package as the system would, with a version code and a label (null for none). */
	public static void install(String pkg, int versionCode, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// nonLocalizedLabel is what loadLabel returns when it is not null.
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Installs a package whose launcher activity is pkg + ".Main". */
	public static void installLauncher(String pkg) {
		install(pkg, 0, null);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = pkg;
		launcher.activityInfo.name = pkg + ".Main";
		// Registered for the launcher intent limited to this package, which
		// getLaunchIntentForPackage looks up.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
	}

	/** Removes a package that installLauncher installed, as uninstalling it would. */
	public static void uninstallLauncher(String pkg) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(pkg);
		// The launcher entry was registered apart from the package, so it is removed apart too.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), pkg);
	}

	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what NetworkImpl.isNetWorkConneted reads as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	public static void online() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network, so isNetWorkConneted returns true.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper while background work goes on, until all has been quiet for a while (10 s at most). */
	public static void settle() {
		int requests = -1;
		int quiet = 0;
		// Up to 500 rounds with a 20 ms sleep each (10 s plus looper time); ends after 8 quiet
		// rounds in a row, about 160 ms.
		for (int i = 0; i < 500 && quiet < 8; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			int now = StubServer.start().requests.size();
			// A round is quiet only when StubServer saw no new request, no pool thread is active
			// and the main looper is idle; any activity restarts the count.
			quiet = now == requests && !busy() ? quiet + 1 : 0;
			requests = now;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// A last idle runs whatever the final background task posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Settles again until the condition holds, for work that outlasts one quiet spell. */
	public static void settleUntil(BooleanSupplier done) {
		settle();
		// At most 31 settles, about 5 minutes at worst; the condition is not asserted here.
		for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
			settle();
		}
	}

	/** Settles until the stand-in has seen the action, then until all is quiet. */
	public static void settleAfter(String action) {
		// The action must be followed by a space in the request log, so an action whose name
		// merely starts with it does not count.
		settleUntil(() -> StubServer.start().requests.toString().contains(action + " "));
	}

	/** Waits, without running the main looper, until the condition holds and no AsyncTask runs (5 s at most). */
	public static void awaitBackground(BooleanSupplier done) {
		// 250 rounds of 20 ms, returning quietly on timeout. Main-looper messages stay queued, so
		// a test can check state before their callbacks run.
		for (int i = 0; i < 250 && (!done.getAsBoolean()
				|| ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0); i++) {
			SystemClock.sleep(20);
		}
	}

	private static boolean busy() {
		// Reads the private pool field by name, so renaming it or changing its type breaks this.
		ThreadPoolExecutor pool = ReflectionHelpers.getField(ThreadPoolManager.getInstance(), "pool");
		return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0 || pool.getActiveCount() > 0
				|| !shadowOf(Looper.getMainLooper()).isIdle();
	}
}
