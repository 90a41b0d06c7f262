/*
 * Robolectric tests for SearchActivity, opened the way a user opens it from ContentActivity's
 * search icon, with the stub server answering. Typing fills the suggestion list lv_pw. The search
 * icon or a tapped suggestion hides that list and fills the results list lv_search, whose game ids
 * ids() reads. The tests also cover an empty key and an unparsable server reply.
 */
package com.selnenia.game.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selnenia.game.Host;
import com.selnenia.game.R;
import com.selnenia.game.entity.GameItem;
import com.selnenia.game.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * The stub server from Host.start; its request log and canned replies are used by the last two
	 * tests.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = Host.start();
	}

	private SearchActivity open() {
		// Builds the home screen, checks its search icon starts SearchActivity, and then builds
		// SearchActivity from that same intent.
		ContentActivity home = Robolectric.buildActivity(ContentActivity.class).setup().get();
		home.findViewById(R.id.iv_search).performClick();
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		return Robolectric.buildActivity(SearchActivity.class, search).setup().get();
	}

	/** The game ids a game list shows, footer left out. */
	static String ids(ListView list) {
		// The adapter count includes any footer, so footers are subtracted. For example, three
		// games plus a footer give an array of length 3, rendered as "[1, 4, 13]".
		int[] ids = new int[list.getAdapter().getCount() - list.getFooterViewsCount()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((GameItem) list.getAdapter().getItem(i)).gameid;
		}
		return Arrays.toString(ids);
	}

	@Test
	public void typingSuggestsSearchingListsGamesAndTapOpensDetail() {
		SearchActivity activity = open();
		((EditText) activity.findViewById(R.id.et_search)).setText("传说");
		Host.settle();
		ListView suggestions = (ListView) activity.findViewById(R.id.lv_pw);
		// Typing the key alone shows three suggestions, the first being the game name.
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		assertEquals("星域传说", suggestions.getAdapter().getItem(0));
		assertEquals(3, suggestions.getAdapter().getCount());

		activity.findViewById(R.id.iv_search).performClick();
		Host.settle();
		ListView results = (ListView) activity.findViewById(R.id.lv_search);
		// Searching hides the suggestions and shows the results.
		assertEquals(View.GONE, suggestions.getVisibility());
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals("[1, 4, 13]", ids(results));

		// Position 1 holds game 4, whose id reaches the detail screen as the string extra "4".
		results.performItemClick(results.getChildAt(1), 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("gamedetail_gameid"));
	}

	@Test
	public void tappingSuggestionSearchesIt() {
		SearchActivity activity = open();
		EditText box = (EditText) activity.findViewById(R.id.et_search);
		box.setText("天龙");
		Host.settle();
		ListView suggestions = (ListView) activity.findViewById(R.id.lv_pw);
		// A null view is passed, so the tap is handled by position alone. The picked name replaces
		// the typed text and is searched at once.
		suggestions.performItemClick(null, 0, 0);
		Host.settle();
		assertEquals("天龙传说", box.getText().toString());
		assertEquals(View.GONE, suggestions.getVisibility());
		assertEquals("[13]", ids((ListView) activity.findViewById(R.id.lv_search)));
	}

	@Test
	public void emptyKeyIsRefused() {
		SearchActivity activity = open();
		activity.findViewById(R.id.iv_search).performClick();
		Host.settle();
		assertEquals("请输入游戏名称", ShadowToast.getTextOfLatestToast());
		// The empty key is caught on the device, so the request log has no getFindGame call.
		assertFalse(server.requests.toString().contains("getFindGame"));
	}

	@Test
	public void unparsableResultsFindNothing() {
		// A garbage reply is handled as finding nothing: the no-results toast appears and the
		// results list is gone.
		server.replies.put("getFindGame", "garbage");
		SearchActivity activity = open();
		((EditText) activity.findViewById(R.id.et_search)).setText("传说");
		activity.findViewById(R.id.iv_search).performClick();
		Host.settle();
		assertEquals("没有找到相关游戏", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.lv_search).getVisibility());
	}
}
