/*
 * Base activity whose onCreate runs the subclass hooks initUI and then initData straight after the
 * framework's setup. It also swaps between a content view and a loading view with a spinning
 * indicator. Subclasses must assign content, loading and iv_loading before either swap is called.
 */
package com.selnenia.game.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selnenia.game.util.DialogUtil;

public abstract class BaseActivity extends FragmentActivity {
	protected TextView tv_download_count;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initData();
	}
	protected abstract void initUI();
	protected abstract void initData();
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
