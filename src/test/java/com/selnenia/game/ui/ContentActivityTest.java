/*
 * Drives ContentActivity against StubServer. It covers the first launch with saved credentials,
 * the update dialog built from the getVersions reply, both of that dialog's buttons with the
 * installer intent that follows, and the two-press back exit. Each test begins with Host.start,
 * which resets the server's replies and recorded requests and the app's static login state. The
 * helpers launch the activity and wait for the version request, wait for a dialog, or send a full
 * back press.
 */
package com.selnenia.game.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.game.Host;
import com.selnenia.game.R;
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.stub.StubServer;
import com.selnenia.game.util.SharePrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = Host.start();
	}

	@Test
	public void launchShowsHomeLogsStartLogsInAndOffersUpdate() {
		SharePrefUtil.saveString(RuntimeEnvironment.getApplication(), "login_username", "tester");
		// With credentials stored under these keys, the UserInfoService started by Host.launch
		// logs in without any user input.
		SharePrefUtil.saveString(RuntimeEnvironment.getApplication(), "login_pwd", "123456");
		ContentActivity activity = Host.launch();
		// Waits for three results that finish on separate background paths: the login, the update
		// dialog and the recommended list's adapter.
		Host.settleUntil(() -> UserInfoService.isLogin && ShadowDialog.getLatestDialog() != null
				&& ((ListView) activity.findViewById(R.id.lv_recommand)).getAdapter() != null);

		ListView list = (ListView) activity.findViewById(R.id.lv_recommand);
		assertTrue(list.getAdapter().getCount() >= 8);
		assertTrue(((ViewPager) activity.findViewById(R.id.vp_nav_img)).getAdapter().getCount() > 0);
		// requests records each call StubServer received, and the startLog call must be among
		// them.
		assertTrue(server.requests.toString().contains("startLog"));
		assertTrue(UserInfoService.isLogin);
		assertEquals("tester", UserInfoService.userinfo.username);

		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		// Without any changed reply, StubServer offers version 2.0, and the dialog shows it in
		// tv_version.
		assertEquals("2.0", ((TextView) update.findViewById(R.id.tv_version)).getText().toString());
	}

	private ContentActivity launch() {
		// Built without the launcher intent and without Host.launch, so UserInfoService is never
		// started by these tests.
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		// Returns only after getVersions was requested, because the update dialog depends on its
		// reply.
		Host.settleUntil(() -> server.requests.toString().contains("getVersions"));
		return activity;
	}

	private static Dialog updateDialog() {
		// getLatestDialog stays null until some dialog is created, so this waits for the update
		// dialog.
		Host.settleUntil(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	private static void back(ContentActivity activity) {
		// Sends a complete press, down then up, as a hardware key would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void versionReplyThatDoesNotParseShowsNoDialog() {
		// A body that is not JSON must not crash the activity or open a dialog.
		server.replies.put("getVersions", "garbage");
		launch();
		Host.settle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void updateNowDownloadsApkAndOpensInstaller() throws Exception {
		ContentActivity activity = launch();
		Dialog update = updateDialog();
		update.findViewById(R.id.btn_update_now).performClick();
		assertFalse(update.isShowing());
		// The dialog closes at once, and the toast appears before any APK bytes arrive.
		assertEquals("盒子在后台更新完成后，将通知你！", ShadowToast.getTextOfLatestToast());
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// returns it.
		Host.settleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file name carries the offered version, so each version is downloaded to a file of
		// its own.
		assertEquals("selnenia-2.0.apk", apk.getName());
		assertEquals(StubServer.APK_SIZE, apk.length());
		// Exactly one activity is started, so the installer opens a single time for the download.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The downloaded name is stored in a preferences file whose name and key are both the
		// boxapk_name string.
		assertEquals("selnenia-2.0.apk", activity.getSharedPreferences(activity.getString(R.string.boxapk_name),
				Context.MODE_PRIVATE).getString(activity.getString(R.string.boxapk_name), null));

		// Raising vn in StubServer's catalog makes the next launch offer 2.1, which must download
		// a new file despite the stored 2.0 record.
		server.cat.getJSONObject("app").put("vn", "2.1");
		ContentActivity later = launch();
		// The first launch's dialog was dismissed, so this waits for the dialog of the new launch
		// to show.
		Host.settleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_now).performClick();
		Host.settleUntil(() -> shadowOf(later).peekNextStartedActivity() != null);
		apk = new File(shadowOf(later).getNextStartedActivity().getData().getPath());
		assertEquals("selnenia-2.1.apk", apk.getName());
		assertEquals(StubServer.APK_SIZE, apk.length());
		assertNull(shadowOf(later).getNextStartedActivity());
	}

	@Test
	public void updateAlreadyDownloadedOpensInstallerAtOnce() {
		ContentActivity activity = launch();
		String key = activity.getString(R.string.boxapk_name);
		// Seeds the record a finished download leaves, so pressing update must open the installer
		// without downloading.
		activity.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key, "selnenia-2.0.apk").commit();
		updateDialog().findViewById(R.id.btn_update_now).performClick();
		Host.settleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getData().getPath().endsWith("/com.selnenia.game/selnenia-2.0.apk"));
		// No toast appears, so no background download was announced.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateLaterDismissesDialogWithoutDownload() {
		ContentActivity activity = launch();
		Dialog update = updateDialog();
		update.findViewById(R.id.btn_update_next).performClick();
		Host.settle();
		assertFalse(update.isShowing());
		// No request for a path containing .apk reached StubServer, so nothing was downloaded.
		assertFalse(server.requests.toString().contains(".apk"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backTwiceLeaves() {
		// The getVersions reply is set to null, so these back-key tests need no update dialog
		// handling.
		server.replies.put("getVersions", "null");
		ContentActivity activity = launch();
		back(activity);
		// The first back press only shows a toast and leaves the activity running.
		assertEquals("再按一下退出应用程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAgainAfterTwoSecondsOnlyToasts() {
		server.replies.put("getVersions", "null");
		ContentActivity activity = launch();
		back(activity);
		try {
			// Sleeping 2.1 s of real time passes the two-second window, so the second press counts
			// as a first press again.
			Thread.sleep(2100);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		back(activity);
		assertFalse(activity.isFinishing());
		// Both presses showed the toast, and neither finished the activity.
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
