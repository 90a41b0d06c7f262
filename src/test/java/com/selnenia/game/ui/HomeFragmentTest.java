/*
 * Checks the home page of ContentActivity: the online and single-game lists on the content pager,
 * paging driven by scrolling onto the footer, banner rotation after the activity is gone, the
 * offline retry button, and the recommend list's per-row download buttons. Requests are counted by
 * exact line in server.requests, e.g. "gameList {"lanmu":2,"page":2}", so a test can assert how
 * many times a page was fetched. As the asserts show, the tv_single tab shows lv_online and the
 * tv_online tab shows lv_single.
 */
package com.selnenia.game.ui;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.selnenia.game.Host;
import com.selnenia.game.R;
import com.selnenia.game.stub.StubServer;
import com.selnenia.game.util.NetworkImpl;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = Host.start();
	}


	/**
	 * A list counts as loaded once it exists and has an adapter; before its page is built
	 * findViewById returns null.
	 */
	private static boolean loaded(ContentActivity activity, int id) {
		ListView lv = (ListView) activity.findViewById(id);
		return lv != null && lv.getAdapter() != null;
	}

	private ContentActivity launch() {
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		// Offline, the lists never get adapters, so the wait also ends when there is no
		// connection.
		Host.settleUntil(() -> !NetworkImpl.isNetWorkConneted(activity)
				|| loaded(activity, R.id.lv_online) && loaded(activity, R.id.lv_single));
		return activity;
	}

	private void scrollTo(ListView lv, int position) {
		lv.smoothScrollToPosition(position);
		// Smooth scrolling runs on the main looper's clock; idling 3 s of looper time lets it
		// finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private int requests(String line) {
		int n = 0;
		for (String r : server.requests) {
			// Exact equality, so a request for another page or column does not count.
			n += r.equals(line) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void tabsShowOnlineAndSingleLists() {
		ContentActivity activity = launch();
		ViewPager vp = (ViewPager) activity.findViewById(R.id.vp_content);

		activity.findViewById(R.id.tv_single).performClick();
		assertEquals(1, vp.getCurrentItem());
		ListView online = (ListView) activity.findViewById(R.id.lv_online);
		// Eight games plus one loading footer while more pages may follow.
		assertEquals(8, online.getAdapter().getCount() - online.getFooterViewsCount());
		assertEquals(1, online.getFooterViewsCount());

		activity.findViewById(R.id.tv_online).performClick();
		assertEquals(2, vp.getCurrentItem());
		ListView single = (ListView) activity.findViewById(R.id.lv_single);
		assertEquals(8, single.getAdapter().getCount() - single.getFooterViewsCount());
		// Each column's first page is fetched once, even after switching tabs.
		assertEquals(1, requests("gameList {\"lanmu\":2,\"page\":1}"));
		assertEquals(1, requests("gameList {\"lanmu\":1,\"page\":1}"));
	}

	@Test
	public void lastPageEndsPaging() {
		ContentActivity activity = launch();
		activity.findViewById(R.id.tv_single).performClick();
		ListView online = (ListView) activity.findViewById(R.id.lv_online);

		scrollTo(online, online.getCount() - 1);
		// Scrolling onto the footer loads page 2, and the footer is removed once that page reports
		// the end.
		Host.settleUntil(() -> online.getFooterViewsCount() == 0);
		assertEquals(1, requests("gameList {\"lanmu\":2,\"page\":2}"));
		// 9 = 8 games from page 1 plus 1 from page 2, with no footer left.
		assertEquals(9, online.getAdapter().getCount());

		scrollTo(online, 0);
		assertEquals(0, online.getFirstVisiblePosition());
		scrollTo(online, 8);
		Host.settle();
		assertEquals(8, online.getLastVisiblePosition());
		// Reaching the bottom again after paging ended must not fetch page 3.
		assertEquals(0, requests("gameList {\"lanmu\":2,\"page\":3}"));
	}

	@Test
	public void shortFirstPageOrEmptyNextPageEndsPaging() throws Exception {
		JSONArray games = server.cat.getJSONArray("games");
		for (int i : new int[] { 8, 16, 17 }) {
			// Emptying the lanmu of the games at indices 8, 16 and 17 leaves the online column's
			// page 2 empty and the single column's first page at 7, as the asserts below expect.
			games.getJSONObject(i).put("lanmu", new JSONArray());
		}
		ContentActivity activity = launch();
		activity.findViewById(R.id.tv_single).performClick();
		ListView online = (ListView) activity.findViewById(R.id.lv_online);
		scrollTo(online, online.getCount() - 1);
		Host.settleUntil(() -> requests("gameList {\"lanmu\":2,\"page\":2}") == 1);
		// An empty next page also removes the footer.
		assertEquals(0, online.getFooterViewsCount());
		scrollTo(online, 0);
		scrollTo(online, 7);
		Host.settle();
		assertEquals(0, requests("gameList {\"lanmu\":2,\"page\":3}"));

		activity.findViewById(R.id.tv_online).performClick();
		ListView single = (ListView) activity.findViewById(R.id.lv_single);
		// A first page of 7, short of the 8 a full page held above, has no footer and asks for no
		// page 2.
		assertEquals(7, single.getCount());
		scrollTo(single, 6);
		Host.settle();
		assertEquals(0, requests("gameList {\"lanmu\":1,\"page\":2}"));
		assertEquals(6, single.getLastVisiblePosition());
	}

	@Test
	public void leavingStopsBannerRotation() throws Exception {
		ActivityController<ContentActivity> home = Robolectric.buildActivity(ContentActivity.class).setup();
		Host.settleUntil(() -> loaded(home.get(), R.id.lv_recommand));
		ViewPager banners = (ViewPager) home.get().findViewById(R.id.vp_nav_img);
		int shown = banners.getCurrentItem();
		home.pause().stop().destroy();
		// 5.5 s of wall time followed by an idle gives any pending rotation the chance to fire;
		// the banner must not have moved.
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, banners.getCurrentItem());
	}

	@Test
	public void offlinePagesRetryRebuildsThem() {
		Host.offline();
		ContentActivity activity = launch();
		ViewPager vp = (ViewPager) activity.findViewById(R.id.vp_content);
		activity.findViewById(R.id.tv_single).performClick();
		// Offline, the pager page holds no list and no request is sent.
		assertNull(activity.findViewById(R.id.lv_online));
		assertTrue(server.requests.isEmpty());

		Host.online();
		// btn_sure is the retry button shown while offline; tapping it after going online rebuilds
		// the pages.
		activity.findViewById(R.id.btn_sure).performClick();
		Host.settleUntil(() -> loaded(activity, R.id.lv_online));
		assertEquals(1, vp.getCurrentItem());
		// Once the pages are rebuilt the retry button is gone and the pager stays on the tab
		// chosen before.
		assertNull(activity.findViewById(R.id.btn_sure));
		assertEquals(9, ((ListView) activity.findViewById(R.id.lv_online)).getAdapter().getCount());
		assertEquals(1, requests("gameList {\"lanmu\":2,\"page\":1}"));
	}

	@Test
	public void recommendButtonsFollowTheirOwnGameAfterScrolling() {
		Host.installLauncher("com.example.xingyu");
		ContentActivity activity = launch();
		Host.settleUntil(() -> loaded(activity, R.id.lv_recommand));
		ListView recommend = (ListView) activity.findViewById(R.id.lv_recommand);

		// the top row was bound while the list scrolled
		scrollTo(recommend, 5);
		// Scrolling to 5 leaves position 3 at the top, so child 0 is that game's row and its
		// button must request com.example.g3's apk.
		assertEquals(3, recommend.getFirstVisiblePosition());
		recommend.getChildAt(0).findViewById(R.id.tv_download).performClick();
		Host.settle();
		assertTrue(server.requests.contains("GET /apk/com.example.g3.apk"));

		// back up, the top row is a recycled one, now for the installed game
		scrollTo(recommend, 2);
		// After scrolling back, child 0 shows position 1, the installed game, so its button must
		// open the app instead of keeping the earlier row's binding.
		assertEquals(1, recommend.getFirstVisiblePosition());
		recommend.getChildAt(0).findViewById(R.id.tv_download).performClick();
		assertEquals("com.example.xingyu", shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getPackageName());
	}
}
