/*
 * Tests the category list screen for type 1, which has a hot tab and a new tab, each a ListView in
 * a pager fragment filled from tgameList and paged by scrolling onto the footer. Replies are
 * overridden through server.replies to make a page fail or a list unparsable. Games are identified
 * by the id sequence that SearchActivityTest.ids reads off a list.
 */
package com.selnenia.game.ui;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.game.Host;
import com.selnenia.game.R;
import com.selnenia.game.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static com.selnenia.game.ui.SearchActivityTest.ids;
import static com.selnenia.game.ui.UserCenterActivityTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeSortListActivityTest {

	private StubServer server;
	private HomeSortListActivity activity;

	@Before
	public void setUp() {
		server = Host.start();
	}

	private void open() throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeSortListActivity.class)
				.putExtra("type", 1).putExtra("typename", "角色扮演");
		activity = Robolectric.buildActivity(HomeSortListActivity.class, intent).setup().get();
		// Waits on the tgameList request before any list is read.
		Host.settleAfter("tgameList");
	}

	private ListView list(int tab) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_content);
		// Reaches each fragment's own view through the adapter, because both tabs use lists with
		// the same id.
		return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.lv_sort);
	}

	@Test
	public void hotAndNewTabsListTheCategoryAndPageToTheLast() throws InterruptedException {
		open();
		assertEquals("角色扮演", ((TextView) activity.findViewById(R.id.tv_game_name)).getText().toString());
		ListView hot = list(0);
		assertEquals("[2, 3, 1, 12, 6, 10, 11, 5]", ids(hot));
		assertEquals(1, hot.getFooterViewsCount());
		// Position 8 is the footer after eight games; tapping it must start nothing.
		hot.performItemClick(null, 8, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		server.replies.put("tgameList", "null"); // page 2 fails once
		scrollToEnd(hot);
		Host.settle();
		// After the failed page the footer stays, so paging can be tried again.
		assertEquals(1, hot.getFooterViewsCount());
		server.replies.clear();
		scrollToEnd(hot);
		// Two page-2 requests: the failed one and the retry.
		Host.awaitBackground(() -> server.requests.stream().filter(r -> r.contains("\"page\":2")).count() >= 2);
		// The list's count matches its adapter, so the new rows have been applied.
		assertEquals(hot.getCount(), hot.getAdapter().getCount());
		Host.settle();
		// Page 2 adds games 13 and 4.
		assertEquals("[2, 3, 1, 12, 6, 10, 11, 5, 13, 4]", ids(hot));
		int requests = server.requests.size();
		scrollToEnd(hot);
		Host.settle();
		assertEquals(0, hot.getFooterViewsCount());
		// With the footer gone, a further scroll to the end sends no request.
		assertEquals(requests, server.requests.size());

		activity.findViewById(R.id.tv_sort_new).performClick();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_content)).getCurrentItem());
		assertEquals(activity.getResources().getColor(R.color.greens),
				((TextView) activity.findViewById(R.id.tv_sort_new)).getCurrentTextColor());
		ListView fresh = list(1);
		// The new tab lists the same category in another order, starting from game 13.
		assertEquals("[13, 12, 11, 10, 6, 5, 4, 3]", ids(fresh));
		fresh.performItemClick(null, 0, 0);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the game id as a string.
		assertEquals("13", detail.getStringExtra("gamedetail_gameid"));
	}

	@Test
	public void offlineTapIsRefused() throws InterruptedException {
		open();
		Host.offline();
		list(0).performItemClick(null, 0, 0);
		assertEquals("网络连接错误，请检检查当前网络状态！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void unparsableListShowsNoGames() throws InterruptedException {
		server.replies.put("tgameList", "garbage");
		open();
		ListView hot = list(0);
		assertEquals(0, hot.getAdapter().getCount());
		assertEquals(0, hot.getFooterViewsCount());
		// An unparsable reply leaves an empty list with no footer, while the content stays
		// visible.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
	}
}
