/*
 * Supplies the home screen's pager pages and picks a home content page or a network error page by
 * connectivity at the moment each page is built. Positions 0 to 2 get a home page whose arguments
 * carry the position under FRAGMENT_MARK, which lets one fragment class show three different
 * contents. getCount reports the count given to the constructor, which is 0 with the one-argument
 * constructor.
 */
package com.selnenia.game.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.selnenia.game.ui.HomeFragment;
import com.selnenia.game.ui.NetErrorFragment;
import com.selnenia.game.util.Logger;
import com.selnenia.game.util.NetworkImpl;

public class HomeFragmentAdapter extends FragmentStatePagerAdapter{

	public static String FRAGMENT_MARK = "fragment_mark" ;
	private static final String TAG = "HomeFragmentAdapter";
	
	private int count ;
	private Context ctx;
	private View.OnClickListener onclick;
	
	public HomeFragmentAdapter(FragmentManager fm) {
		super(fm);
		count = 0 ;
	}
	
	public HomeFragmentAdapter(FragmentManager fm , int count , Context ctx , View.OnClickListener onclick) {
		super(fm);
		this.count = count ;
		this.ctx = ctx ;
		this.onclick = onclick;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		Logger.msg(TAG, "getItem_____:"+position);
		
		// Connectivity is checked before the position, so an offline device gets the error page at
		// every position.
		if(!NetworkImpl.isNetWorkConneted(ctx)){

			fragment = new NetErrorFragment(onclick);
			
		}else{
			
			switch (position) {
			case 0:
			case 1:
			case 2:
				Bundle bundle_mark = new Bundle();
				bundle_mark.putInt(FRAGMENT_MARK, position);
				HomeFragment hfragment = new HomeFragment();
				hfragment.setArguments(bundle_mark);
				fragment = hfragment;
				break;
			default:
				fragment = null ;
				break;
			}
			
		}
		
		return fragment;
		
	}

	@Override
	public int getCount() {
		return count ;
	}
}
