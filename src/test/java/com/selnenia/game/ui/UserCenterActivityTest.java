/*
 * Robolectric tests for UserCenterActivity and the screens it opens: login, my gifts, the points
 * log and feedback. setUp starts the stub server and builds the centre logged out. open() clicks a
 * row and returns the intent it started, which the test then uses to build the next screen.
 * scrollToEnd imitates reaching the end of a list so paging can be checked here and in
 * ScoreStoreContentFragmentTest.
 */
package com.selnenia.game.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.game.Host;
import com.selnenia.game.R;
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.stub.StubServer;
import com.selnenia.game.util.DimensionUtil;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.SharePrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.selnenia.game.ui.UserLoginAcitivityTest.logIn;
import static com.selnenia.game.ui.UserLoginAcitivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

	private StubServer server;
	private UserCenterActivity centre;

	@Before
	public void setUp() {
		server = Host.start();
		centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
	}

	/**
	 * Returns null when the click started nothing, as when login is required.
	 */
	private Intent open(int id) {
		centre.findViewById(id).performClick();
		return shadowOf(centre).getNextStartedActivity();
	}

	/** The user scrolls the list to its end and lets it rest, as AbsListView reports it. */
	static void scrollToEnd(ListView list) {
		// The listener is read from AbsListView's private field by reflection and called directly,
		// with no real scrolling. The first visible row is 0, and the visible count and total are
		// both n, so for n = 8 the call is onScroll(list, 0, 8, 8). The idle state then follows.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		int n = list.getCount();
		l.onScroll(list, 0, n, n);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void loginFromTheCentreShowsTheUserAndSavesCredentials() throws InterruptedException {
		assertEquals(View.VISIBLE, centre.findViewById(R.id.tv_login).getVisibility());
		centre.findViewById(R.id.rl_user_setting).performClick();
		ShadowActivity.IntentForResult forLogin = shadowOf(centre).getNextStartedActivityForResult();
		// The login screen is started for a result with request code 201.
		assertEquals(201, forLogin.requestCode);

		UserLoginAcitivity login = logIn(forLogin.intent, "tester", "123456");
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertTrue(UserInfoService.isLogin);
		assertEquals("123456", SharePrefUtil.getString(RuntimeEnvironment.getApplication(), "login_pwd", ""));
		// The login result is handed to the centre by hand. The centre then hides the login prompt
		// and shows the name and "300".
		shadowOf(centre).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), null);
		assertEquals(View.GONE, centre.findViewById(R.id.tv_login).getVisibility());
		assertEquals("tester", ((TextView) centre.findViewById(R.id.tv_username)).getText().toString());
		assertEquals("300", ((TextView) centre.findViewById(R.id.tv_level)).getText().toString());
	}

	@Test
	public void giftsAndPointsNeedALogin() {
		assertNull(open(R.id.rl_mygift));
		assertNull(open(R.id.rl_jifen));
		// Both rows return null; the toast checked is the one from the second click.
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myGiftsListsRedeemedGifts() throws InterruptedException {
		logIn("tester", "123456");
		// Redeems gift 1 for tester through GetDataImpl, with the time in epoch seconds, so the
		// gifts screen has one entry.
		GetDataImpl.getInstance(centre).conversionGift_virtual(1, "tester", System.currentTimeMillis() / 1000);
		UserCenterMyGameGiftActivity gifts = Robolectric.buildActivity(UserCenterMyGameGiftActivity.class,
				open(R.id.rl_mygift)).setup().get();
		// Settling is keyed to "dhlog", the call the gifts screen makes for its list.
		Host.settleAfter("dhlog");
		ListView list = (ListView) gifts.findViewById(R.id.lv_gift_list);
		assertEquals(1, list.getAdapter().getCount());
		// getView with a null convertView builds a fresh row, so the code can be read without
		// waiting for layout.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("JF-1001", ((TextView) row.findViewById(R.id.tv_code)).getText().toString());

		View shown = list.getChildAt(0);
		list.performItemClick(shown, 0, 0);
		// Two taps open and then close the row, ending at 34dp. The height changes over time, so
		// the test waits until it reaches the target.
		list.performItemClick(shown, 0, 0);
		Host.settleUntil(() -> shown.getLayoutParams().height == DimensionUtil.dip2px(gifts, 34));
		assertEquals(DimensionUtil.dip2px(gifts, 34), shown.getLayoutParams().height);
		list.performItemClick(shown, 0, 0);
		// A third tap opens it again, to 34 + 46 = 80dp.
		Host.settleUntil(() -> shown.getLayoutParams().height == DimensionUtil.dip2px(gifts, 34 + 46));
		assertEquals(DimensionUtil.dip2px(gifts, 34 + 46), shown.getLayoutParams().height);
	}

	@Test
	public void pointsLogPagesUntilAShortPage() throws InterruptedException {
		logIn("tester", "123456");
		UserCenterJifenActivity log = Robolectric.buildActivity(UserCenterJifenActivity.class, open(R.id.rl_jifen))
				.setup().get();
		Host.settleAfter("jflog");
		ListView list = (ListView) log.findViewById(R.id.lv_jifen_list);
		assertEquals(8, list.getAdapter().getCount());
		scrollToEnd(list);
		Host.settle();
		// The first page brings 8 entries and the second brings 2, a short page; a further scroll
		// leaves the count at 10.
		assertEquals(10, list.getAdapter().getCount());
		scrollToEnd(list);
		Host.settle();
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void pointsLogLoadsAPageThatFailedOnTheNextScroll() throws InterruptedException {
		logIn("tester", "123456");
		server.replies.put("jflog", "null");
		UserCenterJifenActivity log = Robolectric.buildActivity(UserCenterJifenActivity.class, open(R.id.rl_jifen))
				.setup().get();
		// The first page fails because of the null reply.
		Host.settleAfter("jflog");
		ListView list = (ListView) log.findViewById(R.id.lv_jifen_list);
		scrollToEnd(list);
		// This scroll still gets the null reply.
		Host.settle();
		server.replies.remove("jflog");
		scrollToEnd(list);
		Host.settle();
		// With the reply removed, the next scroll reloads page 1 (8 entries), and the one after
		// brings page 2 (10).
		assertEquals(8, list.getCount());
		scrollToEnd(list);
		Host.settle();
		assertEquals(10, list.getCount());
	}

	@Test
	public void feedbackIsSent() throws InterruptedException {
		logIn("tester", "123456");
		UserAdviceBackActivity advice = Robolectric.buildActivity(UserAdviceBackActivity.class, open(R.id.rl_userback))
				.setup().get();
		type(advice, R.id.et_problem_des, "下载总中断");
		type(advice, R.id.et_contact, "qq 10001");
		advice.findViewById(R.id.btn_advice_back).performClick();
		Host.settleAfter("setAsk");
		// The request log must contain the typed description.
		assertTrue(server.requests.toString().contains("下载总中断"));
		assertEquals("提交成功，谢谢您宝贵的意见！", ShadowToast.getTextOfLatestToast());
		assertTrue(advice.isFinishing());
	}

	@Test
	public void shortFeedbackIsRefused() throws InterruptedException {
		assertEquals("问题描述不能小于5个字符哦", feedbackRefused("太慢了", false));
	}

	@Test
	public void offlineFeedbackIsRefused() throws InterruptedException {
		assertEquals("网络连接错误，请检查网络！", feedbackRefused("下载总是中断怎么办", true));
	}

	/**
	 * Logs in, optionally goes offline, and submits the given text. It asserts that no setAsk call
	 * was made and that the screen stays open, then returns the latest toast.
	 */
	private String feedbackRefused(String text, boolean offline) throws InterruptedException {
		logIn("tester", "123456");
		if (offline) {
			// Goes offline before the feedback screen exists, so the submit meets no network.
			Host.offline();
		}
		UserAdviceBackActivity advice = Robolectric.buildActivity(UserAdviceBackActivity.class, open(R.id.rl_userback))
				.setup().get();
		type(advice, R.id.et_problem_des, text);
		type(advice, R.id.et_contact, "qq 10001");
		advice.findViewById(R.id.btn_advice_back).performClick();
		Host.settle();
		assertFalse(server.requests.toString().contains("setAsk"));
		assertFalse(advice.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}
}
