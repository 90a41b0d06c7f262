/*
 * Robolectric tests that drive MyGameFragment inside a bare FragmentActivity after three packages
 * have been installed through Host. setUp adds the fragment over the activity's content and hands
 * it a RadioButton. It then waits until the game list has an adapter. The tests read rows through
 * row(), which skips header views, and send raw touches through tap(). They check each row's
 * marks, the clicks that start activities or check the passed button, the server click after the
 * activity is recreated, and row removal when a package-removed broadcast arrives.
 */
package com.selnenia.game.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnenia.game.Host;
import com.selnenia.game.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyGameFragmentTest {

	/**
	 * Kept so the recreate test can rebuild the same activity from saved state.
	 */
	private ActivityController<FragmentActivity> controller;
	private FragmentActivity activity;
	/**
	 * The button handed to the fragment's constructor; a tap on a row's new-server mark is
	 * expected to check it.
	 */
	private RadioButton rank;
	private ListView list;

	@Before
	public void setUp() {
		Host.start();
		// The installs run before the fragment exists, so its first load sees all three. Rows
		// follow this order, and the first package is the one the uninstall test removes.
		Host.install("com.example.xingyu", 0, "星域传说");
		Host.install("com.example.g4", 0, "仙域传说");
		Host.install("com.example.g10", 0, "暗黑地牢");
		controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		activity = controller.get();
		rank = new RadioButton(activity);
		// android.R.id.content is the activity's root content frame. commit() is asynchronous, so
		// the list is looked up only after Host.settle.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyGameFragment(rank)).commit();
		Host.settle();
		list = (ListView) activity.findViewById(R.id.lv_mygame);
		// The adapter can arrive after the view does, so setUp waits on it; row() is only
		// meaningful once it is set.
		Host.settleUntil(() -> list.getAdapter() != null);
	}

	/**
	 * List children include header views, so the header count is added to turn a game position
	 * into a child index. For example, with one header, row(0) is child 1. This holds only while
	 * the list's first visible position is 0.
	 */
	private View row(int position) {
		return list.getChildAt(position + list.getHeaderViewsCount());
	}

	private void tap(View child) {
		long t = SystemClock.uptimeMillis();
		// Down and up share time t and the point (10, top + 1), so both land inside the child and
		// form a single tap. Idling the main looper for a second lets the list's delayed tap
		// handling run before Host.settle.
		float y = child.getTop() + 1;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.settle();
	}

	@Test
	public void installedGamesListedWithGiftAndServerMarks() {
		// The adapter count includes headers; three installs leave 3 game rows.
		assertEquals(3, list.getCount() - list.getHeaderViewsCount());
		assertEquals("星域传说", ((TextView) row(0).findViewById(R.id.tv_game_name)).getText().toString());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_gift).getVisibility());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_newserver).getVisibility());
		// Only row 1 is checked for a hidden tip icon. Row 0 shows both marks and row 2 shows only
		// the gift mark.
		assertEquals(View.INVISIBLE, row(1).findViewById(R.id.iv_game_tip).getVisibility());
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.iv_gift).getVisibility());
		assertEquals(View.INVISIBLE, row(2).findViewById(R.id.iv_newserver).getVisibility());
	}

	@Test
	public void marksOpenTheGiftDetailAndTheServerTab() {
		row(0).findViewById(R.id.tv_mygift).performClick();
		Intent gift = shadowOf(activity).getNextStartedActivity();
		assertEquals(GamegiftDetailActivity.class.getName(), gift.getComponent().getClassName());
		// The gift id travels as the string extra "infoid".
		assertEquals("1", gift.getStringExtra("infoid"));

		row(0).findViewById(R.id.tv_newservicer).performClick();
		assertTrue(rank.isChecked());
	}

	@Test
	public void recreatedFragmentStillOpensTheServerTab() {
		// The recreated fragment no longer holds the button from setUp. A RadioButton with id
		// rb_rank is added to the new activity, and the server click is expected to find and check
		// that one.
		activity = controller.recreate().get();
		RadioButton tab = new RadioButton(activity);
		tab.setId(R.id.rb_rank);
		activity.addContentView(tab, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		list = (ListView) activity.findViewById(R.id.lv_mygame);
		Host.settleUntil(() -> list.getAdapter() != null);
		row(0).findViewById(R.id.tv_newservicer).performClick();
		assertTrue(tab.isChecked());
	}

	@Test
	public void tappingTheTopSpacingLeavesTheRowsAsTheyAre() {
		int height = row(0).getHeight();
		// list.getChildAt(0) is the header above the first row, not a game row. Tapping it must
		// leave row 0's height unchanged, while tapping row 0 must make it taller.
		tap(list.getChildAt(0));
		assertEquals(height, row(0).getHeight());
		tap(row(0));
		assertTrue(row(0).getHeight() > height);
	}

	@Test
	public void uninstallAsksTheSystemAndTheRemovedGameLeavesTheList() {
		row(0).findViewById(R.id.tv_uninstall).performClick();
		Intent delete = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		// The delete request names the first game's package as a "package:" URI.
		assertEquals("package:com.example.xingyu", delete.getDataString());

		// Sending the removal broadcast for the same package drops the list to 2 rows and moves
		// the next game up to row 0.
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.xingyu")));
		Host.settle();
		assertEquals(2, list.getCount() - list.getHeaderViewsCount());
		assertEquals("仙域传说", ((TextView) row(0).findViewById(R.id.tv_game_name)).getText().toString());
	}
}
