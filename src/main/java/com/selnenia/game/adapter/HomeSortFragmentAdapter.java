/*
 * Serves a list of fragments built by the caller to a pager, one page per entry. The page count
 * follows the list size and is 0 for a null list.
 */
package com.selnenia.game.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import java.util.List;

public class HomeSortFragmentAdapter extends FragmentPagerAdapter {
	
	private List<Fragment> sort_fragments ;
	@SuppressWarnings("unused")
	private Context ctx ;
	@SuppressWarnings("unused")
	private View.OnClickListener onclick ;

	public HomeSortFragmentAdapter(FragmentManager fm, List<Fragment> sort_fragments) {
		super(fm);
		this.sort_fragments = sort_fragments;
	}
	
	public HomeSortFragmentAdapter(Context ctx , View.OnClickListener onclick , FragmentManager fm, List<Fragment> sort_fragments) {
		super(fm);
		this.sort_fragments = sort_fragments ;
		this.ctx = ctx  ;
		this.onclick = onclick ;
	}

	@Override
	public Fragment getItem(int position) {
		return sort_fragments.get(position);
	}

	@Override
	public int getCount() {
		return sort_fragments==null ? 0 : sort_fragments.size();
	}
	
	
	/**
	 * clear() runs on the old list before the reference is swapped, so any other holder of that
	 * same list sees it emptied too.
	 */
	public void reSetFragments(List<Fragment> sort_fFragments){
		sort_fragments.clear();
		sort_fragments = null ;
		sort_fragments = sort_fFragments ;
	}

}
