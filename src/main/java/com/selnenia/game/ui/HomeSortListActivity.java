/*
 * Shows a two-tab category screen: a title from the launching intent, a ViewPager holding two
 * SortResultFragment pages, and a slider view under the tab labels. onCreate injects the views and
 * builds the fragments before initUIAndListener hands the fragment list to the adapter, so that
 * order must stay. Tapping a label or swiping changes the page. VpPageChangeListener then animates
 * the slider, recolours the labels and records the page in preIndex, which onStart uses to put the
 * slider back.
 */
package com.selnenia.game.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selnenia.game.R;
import com.selnenia.game.adapter.HomeSortFragmentAdapter;
import com.selnenia.game.util.DimensionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页分类列表
 *
 */
public class HomeSortListActivity extends BaseActivity{
    private static final String TAG = "HomeSortListActivity";
    /**
     * Number of tabs and pages; the slider splits the screen width by it, and initFragments
     * creates this many pages.
     */
    private static final int count = 2;
    private List<Fragment> fragments;
    @ViewInject(R.id.iv_back_icon)
    private ImageView iv_back_icon;
    @ViewInject(R.id.tv_game_name)
    private TextView  tv_game_name;
    @ViewInject(R.id.tv_sort_hot)
    private TextView tv_sort_hot;
    @ViewInject(R.id.tv_sort_new)
    private TextView tv_sort_new;
    @ViewInject(R.id.vp_content)
    private ViewPager vp_content;
    @ViewInject(R.id.v_slider)
    private View v_slider;
    /**
     * Gap between the slider and each side of its tab.
     */
    private int offset = 0;
    /**
     * Horizontal step between tab positions: offset on both sides plus the slider width, which
     * comes to about the screen width divided by count, e.g. 540 on a 1080-pixel-wide screen.
     */
    private int tabWidth = 0;
    private TabOnclickListener tabonclickListener;
    private VpPageChangeListener vpPageChangeListener;
    private HomeSortFragmentAdapter hsfragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ttw_home_sort_list);
        ViewUtils.inject(this);
        // The title comes from a serializable extra cast to String.
        String typename = (String) getIntent().getSerializableExtra("typename");
        tv_game_name.setText(typename);
        initFragments();
        initUIAndListener();
    }

    private void initFragments(){
        fragments = new ArrayList<>();
        for(int index  = 0; index < count; index++){
            // Pages receive 1-based numbers, so the first tab gets 1 and the second gets 2.
            fragments.add(new SortResultFragment(index+1));
        }
    }

    /**
     * Page last selected; onPageSelected writes it and reads it as the start point of the next
     * slider move.
     */
    int preIndex = 0;
    @Override
    public void onStart() {
        super.onStart();
        // Replays the move from tab 0 to the remembered tab so the slider sits under the right
        // label when the activity becomes visible again; on tab 0 nothing needs moving.
        if(preIndex != 0){
            TranslateAnimation ta = new TranslateAnimation(0,preIndex*tabWidth,0,0);
            ta.setFillAfter(true);
            ta.setDuration(250);
            v_slider.startAnimation(ta);
        }
    }

    private void initUIAndListener(){
        // The slider is sized to one tab's share of the screen before offset and tabWidth are
        // derived from its width.
        v_slider.getLayoutParams().width = DimensionUtil.getWidth(this)/count;
        offset = (DimensionUtil.getWidth(this)/count - v_slider.getWidth())/2;
        hsfragmentAdapter = new HomeSortFragmentAdapter(getSupportFragmentManager(), fragments);
        vpPageChangeListener = new VpPageChangeListener();
        vp_content.setAdapter(hsfragmentAdapter);
        tabWidth = offset*2+v_slider.getWidth();
        vp_content.setOnPageChangeListener(vpPageChangeListener);
        tabonclickListener = new TabOnclickListener();
        tv_sort_hot.setOnClickListener(tabonclickListener);
        tv_sort_new.setOnClickListener(tabonclickListener);
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Bound to the back icon through xUtils injection rather than a setOnClickListener call; it
     * leaves with the same transition as the back key.
     */
    @OnClick({R.id.iv_back_icon})
    public void onClick(View view){
        switch(view.getId()){
            case R.id.iv_back_icon:
                finish();
                overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
                break;
        }
    }
    private class TabOnclickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.tv_sort_hot:
                    // Changing the page fires onPageSelected, which moves the slider and recolours
                    // the labels.
                    vp_content.setCurrentItem(0);
                    break;
                case R.id.tv_sort_new:
                    vp_content.setCurrentItem(1);
                    break;

            }
        }
    }
    private class VpPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        private TranslateAnimation ta;
        @Override
        public void onPageSelected(int position) {
            if(position == 0){
                // Selecting the first tab hides the download counter held statically on
                // MyApplication.
                MyApplication.tv_download_count.setVisibility(View.INVISIBLE);
            }
            // Animates from the previous tab to the new one, e.g. from tab 0 to 1 with tabWidth
            // 540 it runs from 0 to 540 pixels; fillAfter keeps the slider there after the
            // animation ends.
            ta = new TranslateAnimation(preIndex*tabWidth,tabWidth * position,0,0);
            ta.setFillAfter(true);
            ta.setDuration(250);
            v_slider.startAnimation(ta);
            preIndex = position;
            // Both labels are reset to gray first so only the selected one ends up green.
            initFontColor();
            switch(position){
                case 0:
                    tv_sort_hot.setTextColor(getResources().getColor(R.color.greens));
                    break;
                case 1:
                    tv_sort_new.setTextColor(getResources().getColor(R.color.greens));
                    break;

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
        public void initFontColor(){
            tv_sort_hot.setTextColor(getResources().getColor(R.color.gray));
            tv_sort_new.setTextColor(getResources().getColor(R.color.gray));
        }

    }
    @Override
    public void onBackPressed() {
        // Runs the inherited back handling, then finishes with the custom exit transition.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);		//back动画
    }
}
