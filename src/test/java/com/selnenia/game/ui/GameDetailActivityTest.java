/*
 * Exercises the game detail screen against a fresh StubServer: the fields filled from the
 * gameDetail reply, the screenshot grid that opens the image viewer, the expandable description,
 * and the download button's cycle through its labels. The download tests share one apk path under
 * MyApplication.apkdownload_path. They check both the file on disk and the request lines the
 * server records, including the range a resumed transfer asks for. The transfer runs off the main
 * thread, so waitFor and pausedLength poll in real time, and apkBytes gives the exact content a
 * finished file must match.
 */
package com.selnenia.game.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnenia.game.Host;
import com.selnenia.game.R;
import com.selnenia.game.engin.AppInstallReceiver;
import com.selnenia.game.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameDetailActivityTest {

	/**
	 * Request path of game 1's apk; tests append " bytes=N-" to it to match a ranged request line.
	 */
	static final String APK = "/apk/com.example.xingyu.apk";

	private StubServer server;

	@Before
	public void setUp() {
		server = Host.start();
	}

	private GameDetailActivity open() {
		return start().get();
	}

	private static ActivityController<GameDetailActivity> start() {
		// setup() runs create, start and resume; game id "1" is the value the gameDetail request
		// carries, as the first test asserts.
		ActivityController<GameDetailActivity> controller = Robolectric.buildActivity(GameDetailActivity.class,
				new Intent().putExtra("gamedetail_gameid", "1")).setup();
		Host.settle();
		return controller;
	}

	private static String text(GameDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(GameDetailActivity a) {
		a.findViewById(R.id.rl_download).performClick();
	}

	/** Runs the main looper until the condition holds (5 s at most). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each pass idles the main looper before sleeping 10 ms, so callbacks posted from the
		// download thread get run; 500 passes give the 5 s bound.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Checked once more after the loop so a timeout fails here, not later at a less clear
		// assertion.
		assertTrue(condition.getAsBoolean());
	}

	/** The length of a paused download's file once its last chunk in flight has landed. */
	static long pausedLength(File apk) throws InterruptedException {
		long length;
		// Samples 400 ms apart; the loop ends only when the length stays the same over a whole
		// interval, e.g. 12000 then 12000.
		do {
			length = apk.length();
			Thread.sleep(400);
		} while (apk.length() != length);
		return length;
	}

	/** The bytes the stand-in serves for an apk. */
	static byte[] apkBytes() {
		byte[] b = new byte[StubServer.APK_SIZE];
		for (int i = 0; i < b.length; i++) {
			// Byte i holds i cast to byte, so the pattern repeats every 256: index 200 holds -56
			// and index 256 holds 0. A resumed chunk written at the wrong offset therefore shows
			// up in a full-array comparison.
			b[i] = (byte) i;
		}
		return b;
	}

	@Test
	public void detailShowsGameAndScreenshotOpensViewer() throws Exception {
		GameDetailActivity activity = open();

		assertEquals("星域传说", text(activity, R.id.tv_game_name1));
		assertEquals("大小：24.5M", text(activity, R.id.tv_size));
		assertEquals("版本：1.3", text(activity, R.id.tv_versions));
		assertEquals("下载：5200次", text(activity, R.id.tv_download_count));
		assertEquals("星际题材角色扮演网游", text(activity, R.id.tv_game_introduce));
		assertEquals("下载", text(activity, R.id.tv_download_tip));
		assertTrue(server.requests.contains("gameDetail {\"id\":\"1\"}"));

		GridView grid = (GridView) activity.findViewById(R.id.gv_pics);
		// Position and id 2 pick the third screenshot; the viewer must get that index and the
		// third image URL under "jietu3".
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageDialogActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(2, shown.getIntExtra("position", -1));
		assertEquals(StubServer.HOST + "/img/shot1_3.png", shown.getStringExtra("jietu3"));

		ImageDialogActivity viewer = Robolectric.buildActivity(ImageDialogActivity.class, shown).setup().get();
		Host.settle();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_detail_img);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void descriptionExpandsAndCollapses() throws Exception {
		JSONObject game = server.cat.getJSONArray("games").getJSONObject(0);
		// Ten short lines, more than the four the collapsed view shows.
		game.put("desc", "一\n二\n三\n四\n五\n六\n七\n八\n九\n十");
		GameDetailActivity activity = open();
		TextView intro = (TextView) activity.findViewById(R.id.tv_game_introduce);
		int fourLines = intro.getLineHeight() * 4;
		assertTrue(intro.getHeight() <= fourLines + 8);

		activity.findViewById(R.id.iv_down).performClick();
		Host.settle();
		// Expansion is read from the layout params height that the tap sets, not from a measured
		// height.
		int expanded = intro.getLayoutParams().height;
		assertTrue(expanded > fourLines);
		// the text below the fourth line shows too: no padding keeps it hidden
		assertTrue(intro.getHeight() - intro.getExtendedPaddingBottom() > fourLines + 8);

		intro.performClick();
		Host.settle();
		assertTrue(intro.getLayoutParams().height < expanded);
		assertTrue(intro.getLayoutParams().height <= fourLines + 8);
	}

	@Test
	public void downloadPausesResumesFromWhereItStoppedAndInstalls() throws Exception {
		GameDetailActivity activity = open();
		File apk = new File(MyApplication.apkdownload_path + "星域传说.apk");
		// With apkDelay raised, the file is still growing when the second tap comes, so the pause
		// lands mid-transfer.
		server.apkDelay = 40;
		click(activity);
		assertEquals("暂停", text(activity, R.id.tv_download_tip));
		waitFor(() -> apk.length() > 0);

		click(activity);
		assertEquals("继续", text(activity, R.id.tv_download_tip));
		Host.settle();
		// Waits until any chunk already in flight has been written, so stopped is the real resume
		// point.
		long stopped = pausedLength(apk);
		assertTrue(stopped < StubServer.APK_SIZE);

		server.apkDelay = 0;
		click(activity);
		assertEquals("暂停", text(activity, R.id.tv_download_tip));
		Host.settle();
		// The resumed request must start exactly at the paused length, e.g. a 3000-byte partial
		// file gives "bytes=3000-".
		assertTrue(server.requests.contains("GET " + APK + " bytes=" + stopped + "-"));
		// Whole-file equality proves the resumed bytes were appended at the right offset, not
		// restarted or duplicated.
		assertArrayEquals(apkBytes(), Files.readAllBytes(apk.toPath()));
		assertEquals("安装", text(activity, R.id.tv_download_tip));
		assertTrue(server.requests.toString().contains("downNum"));

		click(activity);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// Gift 1 belongs to this game, so its screen must find the same finished file and install
		// it instead of downloading again.
		GamegiftDetailActivity gift = Robolectric.buildActivity(GamegiftDetailActivity.class,
				new Intent().putExtra("infoid", "1")).setup().get();// the game's gift
		Host.settle();
		gift.findViewById(R.id.rl_download).performClick();
		assertEquals(apk.getPath(), shadowOf(gift).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void installTapAfterGameWasInstalledOffersOpen() {
		GameDetailActivity activity = open();
		click(activity);
		Host.settle();
		assertEquals("安装", text(activity, R.id.tv_download_tip));
		// A running task with this activity on top is registered before the package-added
		// broadcast, so AppInstallReceiver handles it while the detail screen is in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = activity.getComponentName();
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		Host.installLauncher("com.example.xingyu");
		new AppInstallReceiver().onReceive(activity, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.xingyu")));

		// The tap after the broadcast must leave the label at "打开" instead of offering the install
		// again.
		click(activity);
		assertEquals("打开", text(activity, R.id.tv_download_tip));
	}

	@Test
	public void gameDownloadedFromItsGiftInstallsThatFile() {
		GamegiftDetailActivity gift = Robolectric.buildActivity(GamegiftDetailActivity.class,
				new Intent().putExtra("infoid", "1")).setup().get();
		Host.settle();
		// Finishing the download from the gift screen first means the detail screen opens with the
		// file already complete.
		gift.findViewById(R.id.rl_download).performClick();
		Host.settle();
		GameDetailActivity activity = open();
		assertEquals("安装", text(activity, R.id.tv_download_tip));
		click(activity);
		File apk = new File(shadowOf(activity).getNextStartedActivity().getData().getPath());
		assertEquals(StubServer.APK_SIZE, apk.length());
	}

	@Test
	public void reopenedScreenShowsProgressOfRunningDownload() throws Exception {
		// A one-second delay keeps the transfer running while the screens are destroyed and
		// rebuilt.
		server.apkDelay = 1000;
		ActivityController<GameDetailActivity> first = start();
		click(first.get());
		// Destroying the screen must not end the download; the reopened screen below must still
		// show its progress.
		first.pause().stop().destroy();
		synchronized (server) {// the stand-in answers once this screen has closed
			Robolectric.buildActivity(GameDetailActivity.class, new Intent().putExtra("gamedetail_gameid", "1"))
					.setup().pause().stop().destroy();
		}
		GameDetailActivity again = open();
		ProgressBar bar = (ProgressBar) again.findViewById(R.id.progressBar1);
		waitFor(() -> bar.getProgress() > 0);
		// A tap on the reopened screen pauses the running transfer, so its button is bound to that
		// download and not to a new one.
		click(again);
		assertEquals("继续", text(again, R.id.tv_download_tip));
	}

	@Test
	public void failedDownloadShowsRetryAndRetryDownloads() throws Exception {
		File apk = new File(MyApplication.apkdownload_path + "星域传说.apk");
		FileOutputStream stale = new FileOutputStream(apk);
		// One byte longer than the whole apk, so the resumed request asks for a range that starts
		// past the end.
		stale.write(new byte[StubServer.APK_SIZE + 1]);
		stale.close();
		GameDetailActivity activity = open();
		click(activity);
		Host.settle();
		assertTrue(server.requests.contains("GET " + APK + " bytes=" + (StubServer.APK_SIZE + 1) + "-"));

		// A freshly opened screen must show the failed state as "重试".
		activity = open();
		assertEquals("重试", text(activity, R.id.tv_download_tip));
		apk.delete();
		click(activity);
		Host.settle();
		// contains uses equality, so this matches only a request line with no bytes part, i.e. a
		// download from zero.
		assertTrue(server.requests.contains("GET " + APK));
		assertEquals(StubServer.APK_SIZE, apk.length());
		assertEquals("安装", text(activity, R.id.tv_download_tip));
	}

	@Test
	public void installedGameOpens() {
		Host.installLauncher("com.example.xingyu");
		GameDetailActivity activity = open();
		assertEquals("打开", text(activity, R.id.tv_download_tip));

		// The label was set while the package was installed, so the tap launches its Main
		// activity.
		click(activity);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.xingyu.Main", started.getComponent().getClassName());

		// removed after the label was set
		Host.uninstallLauncher("com.example.xingyu");
		click(activity);
		// Nothing may start once the package is gone, even though the label still reads "打开".
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
