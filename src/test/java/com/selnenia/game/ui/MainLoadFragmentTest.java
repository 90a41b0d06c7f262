/*
 * Covers the second bottom tab of ContentActivity: a gift list whose row buttons claim, take or
 * copy codes through dialogs and toasts, and server tables whose rows download or open a game.
 * logIn sets the static login state in UserInfoService. row finds a gift by infoid and scrolls it
 * into view so its child view exists, and GamegiftDetailActivityTest uses both. Claims are checked
 * in server.claims and in the given counts inside server.cat.
 */
package com.selnenia.game.ui;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.sample.download.DownloadService;
import com.selnenia.game.Host;
import com.selnenia.game.R;
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.entity.GameGiftItem;
import com.selnenia.game.stub.StubServer;
import com.selnenia.game.util.GetDataImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainLoadFragmentTest {

	private StubServer server;
	private ActivityController<ContentActivity> controller;

	@Before
	public void setUp() {
		server = Host.start();
	}

	static void logIn() {
		// userLogin is called directly against StubServer and isLogin is set with it, so no login
		// screen is needed; call this before opening any screen that sends the username.
		UserInfoService.userinfo = GetDataImpl.getInstance(RuntimeEnvironment.getApplication()).userLogin("tester", "123456");
		UserInfoService.isLogin = true;
	}


	/** ContentActivity as launched, switched to its second bottom tab (servers & gifts). */
	private ContentActivity openTab() {
		controller = Robolectric.buildActivity(ContentActivity.class).setup();
		Host.settle();
		controller.get().findViewById(R.id.rb_rank).performClick();
		Host.settle();
		return controller.get();
	}

	/** The gift row of the given infoid, scrolled into view. */
	static View row(ListView list, int infoid) {
		// Scans adapter positions rather than children, since rows off screen have no view yet.
		for (int p = 0; p < list.getCount(); p++) {
			Object item = list.getItemAtPosition(p);
			// Positions that hold something other than a GameGiftItem are skipped before the
			// infoid compare.
			if (item instanceof GameGiftItem && ((GameGiftItem) item).infoid == infoid) {
				list.setSelection(p);
				shadowOf(Looper.getMainLooper()).idle();
				// Selecting the position and idling lays the row out; its child index is position
				// minus first visible, e.g. position 5 with first visible 3 gives child 2.
				return list.getChildAt(p - list.getFirstVisiblePosition());
			}
		}
		// Fails the test when no row has that infoid.
		throw new AssertionError("no row for gift " + infoid);
	}

	private TextView button(int infoid) {
		// Looked up fresh on each call, since a redraw can rebind or recycle the row.
		return (TextView) row((ListView) controller.get().findViewById(R.id.lv_gamegift), infoid).findViewById(R.id.tv_copy_code);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void claimShowsCodeInDialogAndCopyPutsItOnClipboard() {
		logIn();
		openTab();
		// The list request carries the logged-in username.
		assertTrue(server.requests.contains("giftList {\"username\":\"tester\"}"));
		assertEquals("领取", button(1).getText().toString());

		button(1).performClick();
		Host.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("领取成功", text(dialog.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("XY-A001", text(dialog.getWindow().getDecorView(), R.id.tv_gamegift_code));
		assertEquals("XY-A001", server.claims.get("1/tester"));

		dialog.findViewById(R.id.tv_dialog_close).performClick();
		assertFalse(dialog.isShowing());
		// After the dialog closes, the button reads "复制序列号" and a tap copies the code.
		assertEquals("复制序列号", button(1).getText().toString());
		button(1).performClick();
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("XY-A001", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功！请粘贴到指定地方", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondClaimAfterRedrawAnswersAlreadyClaimedWithSameCode() throws Exception {
		logIn();
		openTab();
		button(1).performClick();
		Host.settle();
		ShadowDialog.getLatestDialog().dismiss();
		// Pausing and resuming redraws the list, which shows "领取" again for gift 1.
		controller.pause().resume();
		Host.settle();
		assertEquals("领取", button(1).getText().toString());

		button(1).performClick();
		Host.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("你已领取过礼包", text(dialog.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("XY-A001", text(dialog.getWindow().getDecorView(), R.id.tv_gamegift_code));
		// The second claim returns the same code and leaves given at 1, so no second code was
		// handed out.
		assertEquals(1, server.cat.getJSONArray("gifts").getJSONObject(0).getInt("given"));
	}

	@Test
	public void giftWithNoCodesLeftOffersAmoyOfAGivenCode() {
		logIn();
		openTab();
		// Gift 3 has no codes left: its button reads "淘号" and its code area is hidden.
		assertEquals("淘号", button(3).getText().toString());
		assertEquals(View.GONE, row((ListView) controller.get().findViewById(R.id.lv_gamegift), 3).findViewById(R.id.ll_code_show).getVisibility());

		button(3).performClick();
		Host.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("淘取成功", text(dialog.getWindow().getDecorView(), R.id.tv_title));
		// Taking a code returns one already given out for that gift.
		assertEquals("JX-C002", text(dialog.getWindow().getDecorView(), R.id.tv_gamegift_code));
		assertEquals("复制序列号", button(3).getText().toString());
	}

	@Test
	public void claimWhileLoggedOutAsksForLogin() {
		openTab();
		// Logged out, the list request carries an empty username.
		assertTrue(server.requests.contains("giftList {\"username\":\"\"}"));
		ListView list = (ListView) controller.get().findViewById(R.id.lv_gamegift);
		// Tapping a row while logged out starts no detail screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		button(2).performClick();
		Host.settle();
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertFalse(server.requests.toString().contains("querygiftBYname"));
		assertTrue(server.claims.isEmpty());
	}

	@Test
	public void claimOfALastCodeTakenMeanwhileSaysServerBusy() throws Exception {
		logIn();
		openTab();
		// Marks the fourth gift's code as given after the list loaded, so the row still offers
		// "领取" but the server has none left.
		server.cat.getJSONArray("gifts").getJSONObject(3).put("given", 1);
		button(4).performClick();
		Host.settle();
		// The failed claim shows the busy toast and leaves the label unchanged.
		assertEquals("服务器繁忙！请稍候再试！", ShadowToast.getTextOfLatestToast());
		assertEquals("领取", button(4).getText().toString());
	}

	@Test
	public void serverTablesListEachTableAndDownloadOrOpen() {
		Host.installLauncher("com.example.g2");
		ContentActivity activity = openTab();
		((ViewPager) activity.findViewById(R.id.vp_content)).setCurrentItem(1);
		Host.settle();

		ListView d1 = (ListView) activity.findViewById(R.id.lv_start_mainload);
		// getCount() - 1 leaves out one extra entry in each table; game rows start at child 1.
		assertEquals(2, d1.getAdapter().getCount() - 1);
		assertEquals(2, ((ListView) activity.findViewById(R.id.lv_startting_mainload)).getAdapter().getCount() - 1);
		assertEquals(3, ((ListView) activity.findViewById(R.id.lv_startted_mainload)).getAdapter().getCount() - 1);

		// Child 1 of the first table is game 1, which is not installed, so it offers a download.
		TextView download = (TextView) d1.getChildAt(1).findViewById(R.id.tv_downloadOrOpen);
		assertEquals("星域传说", text(d1.getChildAt(1), R.id.tv_game_name));
		assertEquals("下载", download.getText().toString());
		download.performClick();
		Host.settle();
		// The tap registers the apk URL with DownloadService's manager and starts the GET.
		assertNotNull(DownloadService.getDownloadManager(activity).getDownloadInfo(StubServer.HOST + "/apk/com.example.xingyu.apk"));
		assertTrue(server.requests.contains("GET /apk/com.example.xingyu.apk"));

		TextView open = (TextView) d1.getChildAt(2).findViewById(R.id.tv_downloadOrOpen);
		// Child 2 is com.example.g2, installed at the start of the test, so it offers "打开" and
		// launches that package.
		assertEquals("打开", open.getText().toString());
		open.performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.example.g2", started.getComponent().getPackageName());
	}
}
