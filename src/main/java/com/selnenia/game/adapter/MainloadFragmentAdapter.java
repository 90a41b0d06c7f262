/*
 * Feeds a pager with server-list pages and picks each one by connectivity when getItem builds it,
 * which happens again whenever the state adapter recreates a page. When online, the page gets a
 * bundle that carries its position under FRAGMENT_MARK. When offline, an error page holding the
 * click listener is returned instead.
 */
package com.selnenia.game.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.selnenia.game.ui.MainLoadFragment;
import com.selnenia.game.ui.NetErrorFragment;
import com.selnenia.game.util.Logger;
import com.selnenia.game.util.NetworkImpl;

public class MainloadFragmentAdapter extends FragmentStatePagerAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = "MainloadFragmentAdapter";
	/**
	 * Same key string as the download pager uses, so both page types read the position under one
	 * name.
	 */
	public static String FRAGMENT_MARK = "download_fragment_mark";

	private int count = 0;
	private Context ctx;
	private View.OnClickListener onclick;

	public MainloadFragmentAdapter(FragmentManager fm) {
		super(fm);
		count = 0;
	}

	public MainloadFragmentAdapter(FragmentManager fm, int count, Context ctx, View.OnClickListener onclick) {
		super(fm);
		this.count = count;
		this.ctx = ctx;
		this.onclick = onclick;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		Logger.msg(TAG, "getItem_____:" + position);
		Bundle bundle_mark = new Bundle();
		bundle_mark.putInt(FRAGMENT_MARK, position);

		if (NetworkImpl.isNetWorkConneted(ctx)) {
			fragment = new MainLoadFragment();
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
