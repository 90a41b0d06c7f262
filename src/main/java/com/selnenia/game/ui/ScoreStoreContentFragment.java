/*
 * Hosts a two-tab score store screen: a ViewPager filled by ScoreStoreFragmentAdapter, two text
 * tabs that jump to pages 0 and 1, and a slider bar under the tabs that follows the swipe. The
 * root view is inflated once and kept, so later view creations reuse it. Page changes record the
 * index in preIndex and recolor the tabs, and the adapter's click callback rebuilds the adapter
 * and returns to that index.
 */
package com.selnenia.game.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnenia.game.R;
import com.selnenia.game.adapter.ScoreStoreFragmentAdapter;
import com.selnenia.game.util.DimensionUtil;
import com.selnenia.game.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商城内容Fragment
 *
 */
public class ScoreStoreContentFragment extends BaseFragment {

    private static final String TAG = "ScoreSortFragment";
    private Context ctx;

    private View v_slider;
    private ViewPager vp_content;
    private TextView tv_sort_hot, tv_sort_new;
    /**
     * Number of tabs and pages; it sizes the slider to one screen-width share per tab and is
     * passed to the adapter as its page count.
     */
    private static final int count = 2;
    private TabOnclickListener tabonclickListener;
    private VpPageChangeListener vpPageChangeListener;
    private ScoreStoreFragmentAdapter scoreStoreAdapter;

    private int offset = 0;
    private int tabWidth = 0;
    private List<Fragment> fragments;
    private View view;
    /**
     * Last page selected by swipe or tab, read back after an adapter rebuild so the user stays on
     * the same tab.
     */
    int preIndex = 0;

    /**
     * Handed to each adapter as its click callback; a click on btn_sure replaces the adapter with
     * a new one for the same number of pages, then moves back to preIndex.
     */
    public View.OnClickListener onclick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_sure:
                    Logger.msg(TAG, "点击回调...");
                    scoreStoreAdapter = null;
                    scoreStoreAdapter = new ScoreStoreFragmentAdapter(getActivity().getSupportFragmentManager(), ctx,
                            count, onclick);
                    vp_content.setAdapter(scoreStoreAdapter);
                    vp_content.setCurrentItem(preIndex);
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is kept across calls, so on a later call it is still attached to its old
        // parent; that parent's children are removed first so the caller can attach it again.
        if (view == null) {
            view = inflater.inflate(R.layout.ttw_home_scorestore_list, null);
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
        // tv_download_count is a static view on MyApplication; it is hidden here and again
        // whenever page 0 is selected.
        MyApplication.tv_download_count.setVisibility(View.INVISIBLE);
    }

    private void initUIAndListener(View view) {
        vp_content = (ViewPager) view.findViewById(R.id.vp_content);
        v_slider = view.findViewById(R.id.v_slider);
        tv_sort_hot = (TextView) view.findViewById(R.id.tv_sort_hot);
        tv_sort_new = (TextView) view.findViewById(R.id.tv_sort_new);

        // Each tab gets an equal share of the screen width, e.g. 1080 px with two tabs gives a 540
        // px slider; offset is half the gap left between that share and the slider's current
        // width.
        v_slider.getLayoutParams().width = DimensionUtil.getWidth(getActivity()) / count;
        offset = ((DimensionUtil.getWidth(getActivity()) / count) - v_slider.getWidth()) / 2;

        fragments = new ArrayList<Fragment>();
        for (int i = 0; i < count; i++) {

            fragments.add(new ScoreStoreFragment());
        }

        scoreStoreAdapter = new ScoreStoreFragmentAdapter(getActivity().getSupportFragmentManager(), ctx, count,
                onclick);
        vpPageChangeListener = new VpPageChangeListener();

        vp_content.setAdapter(scoreStoreAdapter);
        tabWidth = offset * 2 + v_slider.getWidth();
        vp_content.setOnPageChangeListener(vpPageChangeListener);

        tabonclickListener = new TabOnclickListener();
        tv_sort_new.setOnClickListener(tabonclickListener);
        tv_sort_hot.setOnClickListener(tabonclickListener);
    }

    private class TabOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.tv_sort_hot:
                    vp_content.setCurrentItem(0);
                    break;

                case R.id.tv_sort_new:
                    vp_content.setCurrentItem(1);
                    break;
            }

        }

    }

    private class VpPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positonoffset, int positionOffsetPixels) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v_slider.getLayoutParams();
            // The left margin follows the swipe: with the slider laid out at 540 px, page 0 and a
            // 0.5 scroll fraction give 0 * 540 + 540 * 0.5 = 270 px, halfway to the second tab.
            params.leftMargin = (int) (v_slider.getWidth() * position + params.width * positonoffset);
            v_slider.setLayoutParams(params);
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                MyApplication.tv_download_count.setVisibility(View.INVISIBLE);
            }
            preIndex = position;
            // Both tabs are reset to gray first, so only the selected tab ends up orange.
            initFontColor();
            switch (position) {

                case 0:
                    tv_sort_hot.setTextColor(getResources().getColor(R.color.orange));
                    break;

                case 1:
                    tv_sort_new.setTextColor(getResources().getColor(R.color.orange));
                    break;
            }
        }

        public void initFontColor() {
            tv_sort_hot.setTextColor(getResources().getColor(R.color.gray));
            tv_sort_new.setTextColor(getResources().getColor(R.color.gray));
        }

    }

    /**
     * Clicks go through onclick and TabOnclickListener, and the view is built in onCreateView, so
     * these base class hooks stay empty and initView returns no view.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected View initView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }


}
