/*
 * Builds the pages of a swipeable pager. Each time the pager needs a page, it checks connectivity
 * and returns either a download page that is told its position or an error page that carries the
 * retry click listener. As a state pager adapter, it destroys pages that scroll out of reach and
 * later rebuilds them through getItem, so the network check runs again at that point.
 */
package com.selnenia.game.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.selnenia.game.ui.DownloadFragment;
import com.selnenia.game.ui.NetErrorFragment;
import com.selnenia.game.util.NetworkImpl;

public class DownloadMFragmentAdapter extends FragmentStatePagerAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = "DownloadMFragmentAdapter";
	/**
	 * Bundle key under which getItem stores the page index, so page 2 gets the int 2.
	 */
	public static String FRAGMENT_MARK = "download_fragment_mark";

	private int count;
	private Context ctx;
	private View.OnClickListener onclick;

	public DownloadMFragmentAdapter(FragmentManager fm, int count, Context ctx, View.OnClickListener onclick) {
		super(fm);
		this.count = count;
		this.ctx = ctx;
		this.onclick = onclick;
	}

	public DownloadMFragmentAdapter(FragmentManager fm, int count) {
		super(fm);
		this.count = count;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;

		if (NetworkImpl.isNetWorkConneted(ctx)) {
			fragment = new DownloadFragment();
			Bundle bundle_mark = new Bundle();
			bundle_mark.putInt(FRAGMENT_MARK, position);
			fragment.setArguments(bundle_mark);
		} else {
			fragment = new NetErrorFragment(onclick);
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return count;
	}
}
