/*
 * Base fragment that gets its view from the initView hook, keeps it in rootView, and runs initData
 * with the saved state only once the host activity is created. Subclasses must supply onClick.
 * They must also assign content, loading and iv_loading before using the loading toggle, which
 * hides one of the two views and shows the other.
 */
package com.selnenia.game.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnenia.game.util.DialogUtil;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = initView(inflater);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData(savedInstanceState);
	}

	protected abstract View initView(LayoutInflater inflater);

	protected abstract void initData(Bundle savedInstanceState);

	protected View rootView;
	
	protected View content;
	protected View loading;
	protected View iv_loading;
	
	public  void  dismissloadding() {
		content.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
		iv_loading.clearAnimation();
	}
	
	public  void showloadding() {
		content.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		iv_loading.startAnimation(DialogUtil.rotaAnimation());
	}

}
