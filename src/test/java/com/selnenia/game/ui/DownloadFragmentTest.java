/*
 * Exercises the download tab against StubServer, covering its history of downloads and its list of
 * installed games that have updates. Rows are read by asking the adapter for a freshly bound view,
 * and taps go to that view's buttons, so every check sees the adapter's current state.
 * server.apkDelay slows the APK reply so a download can be paused midway. The recorded request
 * then carries bytes=N- for the length already on disk, showing that resuming continues from the
 * stopped byte. A restart test rebuilds the download manager so it reloads its records as a new
 * process would.
 */
package com.selnenia.game.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.sample.download.DownloadInfo;
import com.lidroid.xutils.sample.download.DownloadManager;
import com.lidroid.xutils.sample.download.DownloadService;
import com.selnenia.game.Host;
import com.selnenia.game.R;
import com.selnenia.game.entity.GameItem;
import com.selnenia.game.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static com.selnenia.game.ui.GameDetailActivityTest.APK;
import static com.selnenia.game.ui.GameDetailActivityTest.apkBytes;
import static com.selnenia.game.ui.GameDetailActivityTest.pausedLength;
import static com.selnenia.game.ui.GameDetailActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {

	private StubServer server;
	private File apk;

	@Before
	public void setUp() {
		server = Host.start();
		// Every test checks this file, which is named after the game and placed in the app's
		// download folder.
		apk = new File(MyApplication.apkdownload_path + "星域传说.apk");
	}

	private static ContentActivity launch() {
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		Host.settle();
		return activity;
	}

	private static void openTab(ContentActivity activity) {
		activity.findViewById(R.id.rb_download).performClick();
		Host.settle();
		// idleFor advances the main looper clock by one second, so work posted with a delay of up
		// to a second also runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A freshly bound row of the page's list, as the list shows it now. */
	private static View row(ContentActivity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// A null convertView forces a new row, bound from the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tap(ContentActivity activity, int listId, int position, int id) {
		row(activity, listId, position).findViewById(id).performClick();
	}

	@Test
	public void historyShowsDownloadAndTapsPauseResumeInstallDelete() throws Exception {
		ContentActivity activity = launch();
		ListAdapter home = ((ListView) activity.findViewById(R.id.lv_recommand)).getAdapter();
		int first = 0;
		// Steps past home rows that are not a GameItem or belong to another game, until it reaches
		// game id 1.
		while (!(home.getItem(first) instanceof GameItem) || ((GameItem) home.getItem(first)).gameid != 1) {
			first++;
		}
		// Delaying the APK reply keeps the download in progress long enough to pause it.
		server.apkDelay = 250;
		home.getView(first, null, null).findViewById(R.id.tv_download).performClick();
		openTab(activity);
		int listId = R.id.lv_download_history;
		assertEquals(1, ((ListView) activity.findViewById(listId)).getAdapter().getCount());
		assertEquals("星域传说", text(row(activity, listId, 0), R.id.tv_game_name));
		// While the download runs, the row's button offers to pause.
		assertEquals("暂停", text(row(activity, listId, 0), R.id.tv_download));

		tap(activity, listId, 0, R.id.tv_download);
		// After the tap, the tip and the button switch to the paused state at once, before any
		// settling.
		assertEquals("已暂停", text(row(activity, listId, 0), R.id.tv_tip));
		assertEquals("继续", text(row(activity, listId, 0), R.id.tv_download));
		// Settling after the pause lets the transfer stop before the stopped length is read.
		Host.settle();
		long stopped = pausedLength(apk);
		server.apkDelay = 0;
		tap(activity, listId, 0, R.id.tv_download);
		Host.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The resumed request asks only for bytes from the stopped length onward.
		assertTrue(server.requests.contains("GET " + APK + " bytes=" + stopped + "-"));
		assertEquals("下载完成", text(row(activity, listId, 0), R.id.tv_tip));

		// On a finished download, the same button opens the installer for the saved file.
		tap(activity, listId, 0, R.id.tv_download);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());

		tap(activity, listId, 0, R.id.iv_delete);
		// Deleting removes the row, the APK file and the manager's record, all checked below.
		assertEquals(0, ((ListView) activity.findViewById(listId)).getAdapter().getCount());
		assertFalse(apk.exists());
		assertNull(DownloadService.getDownloadManager(activity).getDownloadInfo(StubServer.HOST + APK));
	}

	@Test
	public void updatesListOlderInstalledGameAndUpdateDownloads() {
		// Version code 1 makes the installed game older than the catalog's entry, so it lands in
		// the updates list.
		Host.install("com.example.xingyu", 1, null);
		ContentActivity activity = launch();
		openTab(activity);
		int listId = R.id.lv_download_gameupdate;
		assertEquals(1, ((ListView) activity.findViewById(listId)).getAdapter().getCount());
		assertEquals("星域传说", text(row(activity, listId, 0), R.id.tv_game_name));
		// The row shows the catalog's version name, not the installed one.
		assertEquals("版本：1.3", text(row(activity, listId, 0), R.id.tv_versions));
		assertEquals("更新", text(row(activity, listId, 0), R.id.tv_download));

		tap(activity, listId, 0, R.id.tv_download);
		Host.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(server.requests.contains("GET " + APK));
		assertEquals(StubServer.APK_SIZE, apk.length());
		// Once the update download finishes, the update row's button turns to install.
		assertEquals("安装", text(row(activity, listId, 0), R.id.tv_download));
		// The update download also appears in the history list as finished.
		assertEquals("下载完成", text(row(activity, R.id.lv_download_history, 0), R.id.tv_tip));
	}

	@Test
	public void unfinishedDownloadSurvivesRestartPausedAndResumes() throws Exception {
		DownloadManager before = DownloadService.getDownloadManager(RuntimeEnvironment.getApplication());
		server.apkDelay = 40;
		// Started directly on the manager, before any activity exists.
		before.addNewDownload(1, StubServer.HOST + APK, "星域传说", apk.getPath(), true, true,
				StubServer.HOST + "/img/game1.png", "com.example.xingyu", null);
		DownloadInfo running = before.getDownloadInfo(StubServer.HOST + APK);
		// waitFor blocks until some bytes have been written.
		waitFor(() -> running.progress > 0);
		// Cancelling the handler stops the transfer partway through the file.
		running.getHandler().cancel();
		// Clearing the static manager and building it again makes it reload its stored records, as
		// a new process would.
		ReflectionHelpers.setStaticField(DownloadService.class, "downloadManager", null);
		DownloadService.getDownloadManager(RuntimeEnvironment.getApplication());

		ContentActivity activity = launch();
		openTab(activity);
		int listId = R.id.lv_download_history;
		// The reloaded, unfinished download must show as paused rather than restart by itself.
		assertEquals("已暂停", text(row(activity, listId, 0), R.id.tv_tip));
		long stopped = pausedLength(apk);
		server.apkDelay = 0;
		tap(activity, listId, 0, R.id.tv_download);
		Host.settle();
		assertTrue(server.requests.contains("GET " + APK + " bytes=" + stopped + "-"));
		// The resumed file must match the whole APK byte for byte, so the two parts join at the
		// right offset.
		assertArrayEquals(apkBytes(), Files.readAllBytes(apk.toPath()));
	}
}
