/*
 * Shows a two-page ViewPager with two tab labels above it and a slider bar under them. Tapping a
 * label turns the pager, swiping moves the slider through VpPageChangeListener, and selecting a
 * page recolors the labels and stores its index in preIndex. The adapter receives the reload
 * listener onclick, which replaces the adapter when btn_sure is tapped and returns to the page
 * held in preIndex.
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
import com.selnenia.game.adapter.MainloadFragmentAdapter;
import com.selnenia.game.util.DimensionUtil;
import com.selnenia.game.util.Logger;

public class MainloadContentFragment extends Fragment {
	private static final String TAG = "MainloadContentFragment";
	/**
	 * Number of pages and tabs; the slider width is the screen width divided by it.
	 */
	private static final int count = 2;
	private View view;
	private Context ctx;
	private TextView tv_mainload_table,tv_mainload_gamegift;
	private ViewPager vp_content;
	private View v_slider;
	private int offset = 0;
	private int preIndex = 0;
	private TabOnclickListener tabonclickListener;
	private VpPageChangeListener vpPageChangeListener;
	private MainloadFragmentAdapter mainloadAdapter;
	private int tabWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ctx = getActivity().getApplicationContext();
		// The inflated view is kept across calls, so on a later call it is still attached to the
		// container it was first added to; that parent's children are removed before the view is
		// returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.ttw_mainload, null);
			initUIAndListener(view);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeAllViews();
		}
		return view;
	}

	private void initUIAndListener(View view) {
		vp_content = (ViewPager) view.findViewById(R.id.vp_content);
		v_slider = view.findViewById(R.id.v_slider);
		tv_mainload_table = (TextView) view.findViewById(R.id.tv_mainload_table);
		tv_mainload_gamegift = (TextView) view.findViewById(R.id.tv_mainload_gamegift);
		
		// Each tab gets an equal share of the screen: on a 1080 px wide screen the slider is set
		// to 540 px.
		v_slider.getLayoutParams().width = DimensionUtil.getWidth(ctx) / count;
		offset = ((DimensionUtil.getWidth(ctx) / count) - v_slider.getWidth()) / 2;
		
		mainloadAdapter = new MainloadFragmentAdapter(getActivity().getSupportFragmentManager(), count, ctx,onclick);

		 vpPageChangeListener = new VpPageChangeListener();
		
		vp_content.setAdapter(mainloadAdapter);
		tabWidth = (offset * 2) + v_slider.getWidth();
		vp_content.setOnPageChangeListener(vpPageChangeListener);
		tabonclickListener = new TabOnclickListener();
		tv_mainload_table.setOnClickListener(tabonclickListener);
		tv_mainload_gamegift.setOnClickListener(tabonclickListener);
		
	}

	private class TabOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.tv_mainload_table:
				
				// setCurrentItem triggers onPageSelected, which recolors the labels, so no
				// coloring is done here.
				vp_content.setCurrentItem(0);
				break;
			case R.id.tv_mainload_gamegift:
				
				vp_content.setCurrentItem(1);
				break;
			
			default:
				break;
			}
			
		}

	}

	private class VpPageChangeListener implements ViewPager.OnPageChangeListener {
		private TranslateAnimation ta;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position,float positonoffset, int positionOffsetPixels) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v_slider.getLayoutParams();
			// The slider sits one slider width per full page plus the scrolled fraction of its
			// width: with a 540 px slider, position 0 and offset 0.5 give a left margin of 270 px,
			// and reaching page 1 gives 540.
			params.leftMargin = (int) ((v_slider.getWidth() * position)+(params.width * positonoffset));
			v_slider.setLayoutParams(params);
		}

		@Override
		public void onPageSelected(int position) {
			// Kept so the reload listener can return the new adapter to this page.
			preIndex = position;
			// Both labels turn gray first, so only the selected one ends up green.
			initFontColor();
			switch (position) {
			case 0:
				tv_mainload_table.setTextColor(getResources().getColor(R.color.greens));
				
				break;
			case 1:
				tv_mainload_gamegift.setTextColor(getResources().getColor(R.color.greens));
				
				break;
			
			default:
				break;
			}
		}
		public void initFontColor() {
			tv_mainload_table.setTextColor(getResources().getColor(R.color.gray));
			tv_mainload_gamegift.setTextColor(getResources().getColor(R.color.gray));
		}

	}

	// 重新加载
		private View.OnClickListener onclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_sure:
					Logger.msg(TAG, "点击回调...");
					// A fresh adapter replaces the current one; setting it resets the pager, so
					// the stored preIndex is applied again afterwards.
					mainloadAdapter = new MainloadFragmentAdapter(getActivity().getSupportFragmentManager(), count, ctx,onclick);
					vp_content.setAdapter(mainloadAdapter);
					vp_content.setCurrentItem(preIndex);
					break;
				default:
					break;
				}

			}
		};

}
