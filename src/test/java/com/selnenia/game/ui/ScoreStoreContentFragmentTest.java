/*
 * Robolectric tests for the points store inside ContentActivity. They cover the task and gift
 * lists, their detail screens, redemption against the stub server, and paging. Each test starts
 * the server and logs in before any screen is built. openTab selects a pager page and picks the
 * list whose content matches that page. button scrolls a row into view and returns its tv_in
 * button. Assertions read the server's "tester" record (points, tasks, redeemed), its request log,
 * and toasts; some tests first rewrite the server's canned replies.
 */
package com.selnenia.game.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.game.Host;
import com.selnenia.game.R;
import com.selnenia.game.entity.ConversionGift;
import com.selnenia.game.entity.ConversionTask;
import com.selnenia.game.stub.StubServer;
import com.selnenia.game.util.GetDataImpl;

import java.io.Serializable;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selnenia.game.ui.UserCenterActivityTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScoreStoreContentFragmentTest {

	/**
	 * The test double returned by Host.start. Its replies map forces responses per call name, and
	 * its users and requests fields are read back.
	 */
	private StubServer server;
	private ContentActivity activity;

	@Before
	public void setUp() {
		server = Host.start();
		// Every test runs logged in, and results are checked on the server's "tester" record.
		MainLoadFragmentTest.logIn();
	}

	/** ContentActivity as launched, on its points tab, showing page 0 (tasks) or 1 (gifts). */
	private ListView openTab(int page) {
		activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		Host.settle();
		activity.findViewById(R.id.rb_jifen).performClick();
		Host.settle();
		// tv_sort_hot switches to the tasks page (0) and tv_sort_new to the gifts page (1).
		activity.findViewById(page == 0 ? R.id.tv_sort_hot : R.id.tv_sort_new).performClick();
		Host.settle();
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.vp_content);
		// The pager can hold several page views at once, so the list is chosen by content, and the
		// first child that matches is returned.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.lv_scorestore);
			// Page 0 needs a non-empty list whose first item is a ConversionTask. Page 1 accepts
			// any other list, including an empty one: an empty list gives false == false and
			// matches.
			if ((list.getCount() > 0 && ConversionTask.class.isInstance(list.getItemAtPosition(0))) == (page == 0)) {
				return list;
			}
		}
		throw new AssertionError("no list on page " + page);
	}

	/** The tv_in button of the row at position, scrolled into view. */
	private static TextView button(ListView list, int position) {
		// setSelection brings the position to the top, and idling the main looper lays the rows
		// out. The child index is then position minus the first visible position; for example,
		// position 6 shown first gives child 0.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return (TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.tv_in);
	}

	private Intent clickAndGetIntent(TextView button) {
		button.performClick();
		// This is null when the click started nothing, which the expired-task check relies on.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Intent detail(Class<?> screen, Serializable conversion) {
		// Builds the intent a list row would send, with the entity under the "conversion" extra.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("conversion", conversion);
	}

	@Test
	public void taskJoinedFromItsDetailPage() {
		ListView tasks = openTab(0);
		// Three tasks: row 2 shows the expired label and row 0 the join label.
		assertEquals(3, tasks.getCount());
		assertEquals("已过期", button(tasks, 2).getText().toString());
		assertEquals("参加活动", button(tasks, 0).getText().toString());

		Intent intent = clickAndGetIntent(button(tasks, 0));
		ScoreStoreDetailActivity detail = Robolectric.buildActivity(ScoreStoreDetailActivity.class, intent).setup().get();
		assertEquals("下载星域传说并登录", ((TextView) detail.findViewById(R.id.tv_game_name)).getText().toString());
		// tv_download_tip is the join action on the detail screen. Afterwards the server records
		// task id 1 for tester.
		detail.findViewById(R.id.tv_download_tip).performClick();
		Host.settle();
		assertEquals("领取任务成功，请尽快完成任务！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.users.get("tester").tasks.contains(1));
	}

	@Test
	public void virtualGiftGivesCodeAndSpendsPoints() {
		ListView gifts = openTab(1);
		assertEquals("兑换物品", button(gifts, 0).getText().toString());
		button(gifts, 0).performClick();
		Host.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("JF-1001", ((TextView) dialog.findViewById(R.id.tv_gamegift_code)).getText().toString());
		assertEquals(200, server.users.get("tester").points);

		button(gifts, 6).performClick();
		Host.settle();
		assertTrue(dialog.isShowing());
		assertEquals("JF-7001", ((TextView) dialog.findViewById(R.id.tv_gamegift_code)).getText().toString());
		assertEquals(150, server.users.get("tester").points);
	}

	@Test
	public void physicalGiftGoesThroughAddressForm() throws Exception {
		ListView gifts = openTab(1);
		// Gift 2 opens the address form instead of a code dialog.
		Intent intent = clickAndGetIntent(button(gifts, 2));
		assertEquals(ConversionAddressSubmitActivity.class.getName(), intent.getComponent().getClassName());
		ConversionAddressSubmitActivity form = Robolectric.buildActivity(ConversionAddressSubmitActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.et_address_des)).setText("北京市海淀区1号");
		((EditText) form.findViewById(R.id.et_contact)).setText("13800000000");
		form.findViewById(R.id.btn_submit).performClick();
		Host.settle();

		// Submitting takes 300 down to 100 points and stores the gift name under "a" with the
		// typed address and contact.
		assertEquals("兑换成功，工作人员会在3~5个工作日联系您，请耐心等待！", ShadowToast.getTextOfLatestToast());
		StubServer.User user = server.users.get("tester");
		assertEquals(100, user.points);
		assertEquals("充电宝", user.redeemed.get(0).getString("a"));
		assertEquals("北京市海淀区1号", user.redeemed.get(0).getString("address"));
		assertEquals("13800000000", user.redeemed.get(0).getString("contact"));
	}

	@Test
	public void giftWithoutEnoughPointsIsRefused() {
		// Gift 1 costs more than the 300 points held, so the balance stays at 300.
		assertEquals("抱歉，您的积分不足", redeemFromDetail(1));
		assertEquals(300, server.users.get("tester").points);
	}

	@Test
	public void lastPageOfGiftsEndsThePaging() {
		ListView gifts = openTab(1);
		// The adapter count includes the loading footer: 8 gifts + 1.
		assertEquals(8, gifts.getAdapter().getCount() - 1);
		assertEquals(1, gifts.getFooterViewsCount());
		server.replies.put("conversionGiftList", "null"); // page 2 fails once
		scrollToEnd(gifts);
		Host.settle();
		// The failed load keeps the footer, so a later scroll can ask for page 2 again.
		assertEquals(1, gifts.getFooterViewsCount());

		server.replies.clear();
		scrollToEnd(gifts);
		String page2 = "conversionGiftList {\"page\":2}";
		// Waits off the main thread until page 2 has been requested twice, the failed attempt and
		// the retry. The touch below then arrives while the retry's result is still waiting.
		Host.awaitBackground(() -> Collections.frequency(server.requests, page2) >= 2);
		// the user taps the first gift once the page has come, before the list is told
		gifts.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, gifts.getChildAt(0).getBottom() / 2, 0));
		gifts.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, gifts.getChildAt(0).getBottom() / 2, 0));
		Host.settle();

		// Page 2 brings one gift, fewer than the eight of a full page, so the footer goes. The
		// exact count of 2 requests shows the tap caused no further fetch.
		assertEquals(9, gifts.getCount());
		assertEquals(0, gifts.getFooterViewsCount());
		assertEquals(2, Collections.frequency(server.requests, page2));
	}

	@Test
	public void noMoreGiftsEndsThePaging() {
		ListView gifts = openTab(1);
		// With "[]" as the reply, the next page is empty and the footer is removed, leaving 8
		// rows. The reply is still in place, so reopening the tab loads an empty first page.
		server.replies.put("conversionGiftList", "[]"); // eight gifts in all, then none at all
		scrollToEnd(gifts);
		Host.settle();
		assertEquals(8, gifts.getCount());
		assertEquals(0, gifts.getFooterViewsCount());
		assertEquals(0, openTab(1).getCount());
	}

	/** Redeems the gift at index of the first page from its detail page, as the list opens it; the toast shown. */
	private String redeemFromDetail(int index) {
		// Reads the first page of gifts straight through GetDataImpl (pages count from 1) and
		// opens the detail screen with the chosen gift.
		ConversionGift gift = GetDataImpl.getInstance(RuntimeEnvironment.getApplication()).getConversionGiftsByPage(1).get(index);
		ConversionDetailActivity detail = Robolectric.buildActivity(ConversionDetailActivity.class,
				detail(ConversionDetailActivity.class, gift)).setup().get();
		detail.findViewById(R.id.btn_conversion).performClick();
		Host.settle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void expiredGiftIsRefused() {
		// Gift 3 is past its deadline, so the points stay at 300.
		assertEquals("抱歉，礼包已过截止日期", redeemFromDetail(3));
		assertEquals(300, server.users.get("tester").points);
	}

	@Test
	public void signRefusedForUserUnknownToServerShowsSignError() {
		// With the tester record gone, the server refuses the signed join request and the
		// sign-error toast is shown.
		server.users.remove("tester");
		ConversionTask task = GetDataImpl.getInstance(RuntimeEnvironment.getApplication()).getConversionTaskByPage(1).get(0);
		ScoreStoreDetailActivity detail = Robolectric.buildActivity(ScoreStoreDetailActivity.class,
				detail(ScoreStoreDetailActivity.class, task)).setup().get();
		detail.findViewById(R.id.tv_download_tip).performClick();
		Host.settle();
		assertEquals("数据非法，签名有误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fullPageOfTasksShowsTheLoadingFooter() {
		StringBuilder page = new StringBuilder("[");
		for (int i = 1; i <= 8; i++) {
			// Eight tasks make a full page. The first seven share one "h" value, and the eighth
			// has a lower one and is the row expected to show as expired.
			page.append(i > 1 ? "," : "").append("{\"a\":").append(i).append(",\"b\":\"任务").append(i).append("\",\"h\":").append(i < 8 ? 2000000000 : 1600000000).append(",\"i\":1500000000}");
		}
		server.replies.put("conversionTaskList", page.append("]").toString());
		ListView tasks = openTab(0);
		// A full page keeps the loading footer: 8 tasks + 1.
		assertEquals(8, tasks.getAdapter().getCount() - 1);
		assertEquals(1, tasks.getFooterViewsCount());

		for (int i = 0; i < 8; i++) {
			tasks.scrollListBy(100); // rows scrolled off the top are reused below
		}
		// Row 7 must still show the expired label after the rows have been recycled.
		assertEquals("已过期", button(tasks, 7).getText().toString());
		// Neither the expired row's button nor the footer at position 8 starts an activity.
		assertNull(clickAndGetIntent(button(tasks, 7)));
		tasks.performItemClick(tasks.getChildAt(tasks.getChildCount() - 1), 8, 8);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
