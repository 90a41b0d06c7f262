/*
 * Supplies the score store view pager's pages. While the network is connected, page 0 is a
 * ScoreStoreFragment and page 1 is a ScoreStoreConversionFragment; otherwise each page is a
 * NetErrorFragment given the caller's click listener. The page count comes from the caller, not
 * from the fragments.
 */
package com.selnenia.game.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.selnenia.game.ui.NetErrorFragment;
import com.selnenia.game.ui.ScoreStoreConversionFragment;
import com.selnenia.game.ui.ScoreStoreFragment;
import com.selnenia.game.util.Logger;
import com.selnenia.game.util.NetworkImpl;

/**
 * 积分商城 Fragment适配器
 */
public class ScoreStoreFragmentAdapter extends FragmentStatePagerAdapter {
	private Context ctx;
	private static final String TAG ="ScoreStoreFragmentAdapter";
	private View.OnClickListener onclick;
	private int count;

	public ScoreStoreFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	public ScoreStoreFragmentAdapter(FragmentManager fm,Context ctx,int count,View.OnClickListener onclick){
		super(fm);
		this.ctx = ctx;
		this.count = count;
		this.onclick = onclick;
	}
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		
		// Connectivity is checked each time a page is built, so a page built after the network
		// changes can differ from pages built earlier.
		if(NetworkImpl.isNetWorkConneted(ctx)){
			Logger.msg(TAG, "network connet is normal,so show ScoreStoreFragment");
			if(0==position){
				fragment = new ScoreStoreFragment();
			}else if(1==position){
				fragment = new ScoreStoreConversionFragment();
			}
		}else{
			Logger.msg(TAG, "network connet is error,so show netErrorFragment");
			fragment = new NetErrorFragment(onclick);
		}
 		
		return fragment;
	}

	@Override
	public int getCount() {
		return count;
	}

}
