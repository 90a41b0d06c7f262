/*
 * Drives the gift detail screen against a fresh StubServer. The screen is opened from the gift
 * list or straight from an infoid. It shows the gift, claims a code for the logged-in user and
 * copies it, and also hosts the game's download button. Every open waits until the loading view is
 * gone, so assertions run on a filled screen. Login comes from MainLoadFragmentTest.logIn, and
 * claims are checked in server.claims, keyed "infoid/username".
 */
package com.selnenia.game.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnenia.game.Host;
import com.selnenia.game.R;
import com.selnenia.game.stub.StubServer;
import com.selnenia.game.util.GetDataImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamegiftDetailActivityTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = Host.start();
	}

	private static GamegiftDetailActivity open(Intent intent) {
		GamegiftDetailActivity activity = Robolectric.buildActivity(GamegiftDetailActivity.class, intent).setup().get();
		// The loading view turning GONE marks the end of the detail load; asserting earlier could
		// read empty fields.
		Host.settleUntil(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
		return activity;
	}

	private static GamegiftDetailActivity open(String infoid) {
		return open(intent(infoid));
	}

	private static Intent intent(String infoid) {
		// infoid is passed as a string, matching the value the list row puts into its intent.
		return new Intent(RuntimeEnvironment.getApplication(), GamegiftDetailActivity.class).putExtra("infoid", infoid);
	}

	private static String text(GamegiftDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void giftFromListShowsDetailsAndClaimsThere() {
		MainLoadFragmentTest.logIn();
		ContentActivity home = Robolectric.buildActivity(ContentActivity.class).setup().get();
		Host.settle();
		home.findViewById(R.id.rb_rank).performClick();
		Host.settle();
		ListView list = (ListView) home.findViewById(R.id.lv_gamegift);
		View row = MainLoadFragmentTest.row(list, 2);
		// A real item click on the row for gift 2 checks that the list hands that gift's infoid to
		// the detail screen.
		list.performItemClick(row, list.getPositionForView(row), 0);
		// Read from the application shadow because the list's activity, not this test, started the
		// screen.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("2", intent.getStringExtra("infoid"));

		GamegiftDetailActivity activity = open(intent);
		assertEquals("《龙城霸业独家礼包》", text(activity, R.id.tv_gamename));
		assertEquals("元宝x100，坐骑x1", text(activity, R.id.tv_gift_content));
		assertEquals("剩下 2 个", text(activity, R.id.tv_gift_count));
		assertEquals("领取", text(activity, R.id.tv_copy_code));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_code_hidden).getVisibility());

		activity.findViewById(R.id.tv_copy_code).performClick();
		Host.settle();
		assertEquals("LC-B001", text(activity, R.id.tv_code_hidden));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_code_hidden).getVisibility());
		// One claim lowers the remaining count from 2 to 1 and reveals the code.
		assertEquals("剩下 1 个", text(activity, R.id.tv_gift_count));
		assertEquals("LC-B001", server.claims.get("2/tester"));

		// Once claimed, the same button copies the shown code to the clipboard.
		activity.findViewById(R.id.tv_copy_code).performClick();
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("LC-B001", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void giftClaimedBeforeShowsTheUsersCode() {
		MainLoadFragmentTest.logIn();
		// Claiming gift 4 directly before the screen opens means the detail reply already holds
		// this user's code.
		GetDataImpl.getInstance(RuntimeEnvironment.getApplication()).querygiftBYname("4", "tester");
		GamegiftDetailActivity activity = open("4");
		assertEquals("复制序列号", text(activity, R.id.tv_copy_code));
		assertEquals("AH-D001", text(activity, R.id.tv_code_hidden));
		// The detail request carries the username, which is how the earlier claim is matched.
		assertTrue(server.requests.contains("giftDetail {\"infoid\":\"4\",\"username\":\"tester\"}"));
	}

	@Test
	public void claimWhileLoggedOutAsksForLogin() {
		GamegiftDetailActivity activity = open("1");
		activity.findViewById(R.id.tv_copy_code).performClick();
		Host.settle();
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertEquals("领取", text(activity, R.id.tv_copy_code));
		// No claim request is sent when logged out.
		assertFalse(server.requests.toString().contains("querygiftBYname"));
	}

	@Test
	public void claimReplyThatDoesNotParseShowsBusy() {
		MainLoadFragmentTest.logIn();
		// A reply that is not JSON makes the claim fail to parse, so the label stays "领取".
		server.replies.put("querygiftBYname", "garbage");
		GamegiftDetailActivity activity = open("1");
		activity.findViewById(R.id.tv_copy_code).performClick();
		Host.settle();
		assertEquals("服务器繁忙！请稍候再试！", ShadowToast.getTextOfLatestToast());
		assertEquals("领取", text(activity, R.id.tv_copy_code));
	}

	@Test
	public void reopenedScreenShowsProgressOfRunningDownloadAndPauses() throws Exception {
		// A one-second delay keeps the transfer running across the destroy and reopen.
		server.apkDelay = 1000;
		ActivityController<GamegiftDetailActivity> first = Robolectric.buildActivity(GamegiftDetailActivity.class, intent("1")).setup();
		Host.settle();
		first.get().findViewById(R.id.rl_download).performClick();
		first.pause().stop().destroy();
		synchronized (server) {// the stand-in answers once this screen has closed
			Robolectric.buildActivity(GamegiftDetailActivity.class, intent("1")).setup().pause().stop().destroy();
		}
		GamegiftDetailActivity again = open("1");
		ProgressBar bar = (ProgressBar) again.findViewById(R.id.progressBar1);
		GameDetailActivityTest.waitFor(() -> bar.getProgress() > 0);
		// The reopened screen shows the running transfer as "暂停", and a tap pauses it, so the
		// button is tied to the existing download.
		assertEquals("暂停", text(again, R.id.tv_download_tip));
		again.findViewById(R.id.rl_download).performClick();
		assertEquals("继续", text(again, R.id.tv_download_tip));
	}

	@Test
	public void removedGameDoesNotOpen() {
		Host.installLauncher("com.example.xingyu");
		GamegiftDetailActivity activity = open("1");
		assertEquals("打开", text(activity, R.id.tv_download_tip));
		// removed after the label was set
		Host.uninstallLauncher("com.example.xingyu");
		activity.findViewById(R.id.rl_download).performClick();
		// The tap must start nothing for a package that is no longer installed.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
