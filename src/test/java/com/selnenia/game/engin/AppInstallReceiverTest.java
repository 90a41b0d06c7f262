/*
 * Checks how the package-added receiver treats a finished game download. Setup downloads a game
 * APK from StubServer through the download manager and waits until the file has its full size.
 * packageAdded then resolves the receiver through the manifest filter and calls onReceive
 * directly. The tests vary whether ContentActivity is reported as a running task and whether the
 * home screen had loaded first. They assert whether the APK and its download record are kept and
 * what the game detail screen offers.
 */
package com.selnenia.game.engin;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.lidroid.xutils.sample.download.DownloadManager;
import com.lidroid.xutils.sample.download.DownloadService;
import com.selnenia.game.Host;
import com.selnenia.game.R;
import com.selnenia.game.stub.StubServer;
import com.selnenia.game.ui.ContentActivity;
import com.selnenia.game.ui.GameDetailActivity;
import com.selnenia.game.ui.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppInstallReceiverTest {

	private static final String URL = StubServer.HOST + "/apk/com.example.xingyu.apk";

	private Application app;
	private DownloadManager dm;
	private File apk;

	@Before
	public void setUp() throws Exception {
		Host.start();
		app = RuntimeEnvironment.getApplication();
		apk = new File(MyApplication.apkdownload_path + "星域传说.apk");
		dm = DownloadService.getDownloadManager(app);
		dm.addNewDownload(1, URL, "星域传说", apk.getPath(), true, true, StubServer.HOST + "/img/game1.png",
				"com.example.xingyu", null);
		Host.settle();
		// settle lets the download finish, and the size check ensures every test starts from a
		// complete file on disk.
		assertEquals(StubServer.APK_SIZE, apk.length());
	}

	/** Delivers the broadcast as the system does to manifest receivers: resolved by their filter (Robolectric's own
	 * delivery drops the filter's data scheme), instantiated, onReceive on the main thread. */
	private void packageAdded() throws Exception {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.xingyu"));
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
		// Fails early if the manifest filter stops routing a package URI to AppInstallReceiver,
		// instead of testing nothing.
		assertEquals(AppInstallReceiver.class.getName(), receivers.get(0).activityInfo.name);
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, added);
		Host.settle();
	}

	@Test
	public void installedDownloadLosesApkAndRecord() throws Exception {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(app, ContentActivity.class);
		// Reporting ContentActivity as the top and base activity of the only task makes the app
		// look as if it is running.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		packageAdded();
		assertFalse(apk.exists());
		assertNull(dm.getDownloadInfo(URL));
	}

	@Test
	public void appNotRunningKeepsApkAndRecord() throws Exception {
		// No task has been set, so the app does not look running, and the file and record must
		// both remain.
		packageAdded();
		assertEquals(StubServer.APK_SIZE, apk.length());
		assertNotNull(dm.getDownloadInfo(URL));
	}

	@Test
	public void gameInstalledAfterHomeShowedItOffersOpen() throws Exception {
		Host.launch();
		// Home is loaded and settled first, so it has shown the game before the install arrives.
		Host.settle();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(app, ContentActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// installLauncher registers a launch intent for the package, so the game looks installed
		// and can be opened.
		Host.installLauncher("com.example.xingyu");
		packageAdded();
		GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class,
				new Intent().putExtra("gamedetail_gameid", "1")).setup().get();
		Host.settle();
		// A detail screen opened afterwards for game id 1 must offer to open the game.
		assertEquals("打开", ((TextView) detail.findViewById(R.id.tv_download_tip)).getText().toString());
	}
}
