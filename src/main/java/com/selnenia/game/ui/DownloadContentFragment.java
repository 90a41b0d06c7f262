/*
 * Hosts a two-page ViewPager of download screens, with a row of tabs above it and a slider bar
 * under the tabs. Tapping a tab selects its page. Scrolling moves the slider by setting its left
 * margin. Selecting a page recolours the tabs and remembers the page in preIndex. The adapter
 * receives onclick, whose handler rebuilds the adapter and returns to the remembered page. The
 * inflated root view is cached, so a recreated fragment view reuses it.
 */
package com.selnenia.game.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnenia.game.R;
import com.selnenia.game.adapter.DownloadMFragmentAdapter;
import com.selnenia.game.util.DimensionUtil;
import com.selnenia.game.util.Logger;

public class DownloadContentFragment extends Fragment {
	private static final String TAG = "HomeContentFragment";

	private ViewPager vp_content;

	private View view;

	private TextView tv_download_history, tv_game_update;

	/**
	 * Number of pages and tabs; the slider's width is the screen width divided by this.
	 */
	private static final int count = 2;
	private View v_slider;
	private int offset = 0;
	private int tabWidth = 0;

	private VpPageChangeListener vpPageChangeListener;

	private DownloadMFragmentAdapter downloadAdapter;

	/**
	 * Application context, taken in onCreate and passed to each adapter that is built.
	 */
	private Context ctx;

	private TabOnclickListener tabonclickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is inflated and wired only once. Later calls return the same view, first
		// clearing its old parent's children so it can be attached again.
		if (view == null) {
			view = inflater.inflate(R.layout.ttw_download_manager, null);
			initUIAndListener(view);
		} else {
			((ViewGroup) view.getParent()).removeAllViews();
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.msg(TAG, "____________________:onResume()");
	}

	/**
	 * UI控件初始化，事件监听
	 * 
	 * @param view
	 */
	private void initUIAndListener(View view) {
		vp_content = (ViewPager) view.findViewById(R.id.vp_content);
		v_slider = view.findViewById(R.id.v_slider);
		tv_download_history = (TextView) view.findViewById(R.id.tv_download_history);
		tv_game_update = (TextView) view.findViewById(R.id.tv_game_update);
		// The slider spans one tab; for example, on a 1080 px screen it becomes 540 px wide.
		v_slider.getLayoutParams().width = DimensionUtil.getWidth(getActivity()) / count;
		// If the slider has not been laid out yet, its getWidth is 0. On a 1080 px screen, offset
		// is then (540 - 0) / 2 = 270, and tabWidth below is 270 * 2 + 0 = 540.
		offset = (DimensionUtil.getWidth(getActivity()) / count - v_slider.getWidth()) / 2;
		downloadAdapter = new DownloadMFragmentAdapter(getActivity().getSupportFragmentManager(), count, ctx, onclick);
		vpPageChangeListener = new VpPageChangeListener();
		vp_content.setAdapter(downloadAdapter);
		// With two pages and a limit of 2, both page fragments stay alive while switching.
		vp_content.setOffscreenPageLimit(2);
		tabWidth = offset * 2 + v_slider.getWidth();
		vp_content.setOnPageChangeListener(vpPageChangeListener);
		tabonclickListener = new TabOnclickListener();
		tv_download_history.setOnClickListener(tabonclickListener);
		tv_game_update.setOnClickListener(tabonclickListener);

	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_sure:
				Logger.msg(TAG, "点击回调...");
				downloadAdapter = new DownloadMFragmentAdapter(getActivity().getSupportFragmentManager(), count, ctx, onclick);
				vp_content.setAdapter(downloadAdapter);
				// Returns to the page selected before the rebuild; preIndex stays -1 until the
				// first onPageSelected.
				vp_content.setCurrentItem(preIndex);
				break;
			}
		}
	};

	/**
	 * 内容区域的切换
	 * 
	 * 
	 */
	private class VpPageChangeListener implements ViewPager.OnPageChangeListener {
		private TranslateAnimation ta;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positonoffset, int positionOffsetPixels) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v_slider.getLayoutParams();
			// The margin follows the drag. With a 540 px slider, position 0 and offset 0.5 give
			// 270, and position 1 with offset 0 gives 540.
			params.leftMargin = (int) ((v_slider.getWidth() * position) + (params.width * positonoffset));
			v_slider.setLayoutParams(params);
		}

		@Override
		public void onPageSelected(int position) {
			if (position == 1) {
				// Opening the second page hides the shared download counter view.
				MyApplication.tv_download_count.setVisibility(View.INVISIBLE);
			}
			preIndex = position;
			// Both tabs go gray first, so only the selected one ends up green.
			initFontColor();
			switch (position) {
			case 0:
				tv_download_history.setTextColor(getResources().getColor(R.color.greens));
				break;
			case 1:
				tv_game_update.setTextColor(getResources().getColor(R.color.greens));
				break;
			}
		}

		public void initFontColor() {
			tv_download_history.setTextColor(getResources().getColor(R.color.gray));
			tv_game_update.setTextColor(getResources().getColor(R.color.gray));
		}
	}

	int preIndex = -1;

	private class TabOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_download_history:
				// Changing page this way fires onPageSelected, which updates the tab colours and
				// preIndex.
				vp_content.setCurrentItem(0);
				break;
			case R.id.tv_game_update:
				vp_content.setCurrentItem(1);
				break;
			}
		}
	}

}
