/*
 * Shows the home screen as a ViewPager of three pages, with three tab labels above it and a slider
 * bar that marks the current tab. The layout is inflated once, cached in a field, and set up by
 * initUIAndListener. Tab clicks change the page. The page change listener then moves the slider
 * and recolours the tabs. The adapter receives a click callback that rebuilds it and returns to
 * the page stored in preIndex.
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
import com.selnenia.game.adapter.HomeFragmentAdapter;
import com.selnenia.game.util.DimensionUtil;
import com.selnenia.game.util.Logger;

/**
 * 详细介绍：主页面内容界面
 */
public class HomeContentFragment extends Fragment {

    private static final String TAG = "HomeContentFragment";
    private View view;
    /**
     * Number of pages. It also sets the slider width and the offscreen page limit.
     */
    private static final int count = 3;  //滑动view页面显示数量

    private ViewPager vp_content;  //显示内容view
    private HomeFragmentAdapter homeadapter; //适配器
    private View v_slider;   //滑动图片
    private Context ctx;
    private TabOnclickListener tabonclickListener;
    private TextView tv_recommend;//推荐的text
    private TextView tv_single;//单机
    private TextView tv_online;//net
    private VpPageChangeListener vpPageChangeListener; //滑动监听器



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ctx =getActivity().getApplicationContext();
        Logger.msg(TAG, "oncreateview________________");
        // The inflated view is kept across onCreateView calls. On a later call, the cached view is
        // removed from its previous parent so it can be returned again.
        if (view == null) {
            view = inflater.inflate(R.layout.ttw_home_content, null);
            initUIAndListener(view);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeAllViews();
        }
        return view;
    }


    private void initUIAndListener(View view) {
        /*加载控件*/
        vp_content = (ViewPager)view.findViewById(R.id.vp_content);
        v_slider = view.findViewById(R.id.v_slider);
        tv_recommend = (TextView)view.findViewById(R.id.tv_recommend);
        tv_single = (TextView)view.findViewById(R.id.tv_single);
        tv_online = (TextView)view.findViewById(R.id.tv_online);

        // The slider gets one tab's share of the width that DimensionUtil.getWidth returns, e.g.
        // 1080 / 3 = 360.
        v_slider.getLayoutParams().width = DimensionUtil.getWidth(ctx)/count;
        // Here the slider has not yet been laid out. If getWidth() reports 0, offset becomes (360
        // - 0) / 2 = 180.
        offset = ((DimensionUtil.getWidth(ctx)/count) - v_slider.getWidth()) / 2;

        /*实例化适配器*/
        homeadapter = new HomeFragmentAdapter(getActivity().getSupportFragmentManager(),count, ctx,onclick);
        /*创建滑动监听器*/
        vpPageChangeListener = new VpPageChangeListener();
        vp_content.setAdapter(homeadapter);
        tabWidth = offset * 2 + v_slider.getWidth();
        vp_content.setOnPageChangeListener(vpPageChangeListener);
        // With a limit of 3, all three pages stay alive while swiping.
        vp_content.setOffscreenPageLimit(count); //设置预加载数量
        /*三个TextView的点击监听，切换页面*/
        tabonclickListener = new TabOnclickListener();
        tv_recommend.setOnClickListener(tabonclickListener);
        tv_single.setOnClickListener(tabonclickListener);
        tv_online.setOnClickListener(tabonclickListener);
    }

    private int offset = 0;
    /**
     * Last selected page, written by onPageSelected and restored after the adapter is rebuilt.
     */
    private int preIndex = 0;
    //确认按钮回调：重新加载适配器并回到之前的页面
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_sure:

                    Logger.msg(TAG,"点击回调...");
                    // A new adapter starts the pager at the first page, so
                    // setCurrentItem(preIndex) is needed to return to where the user was.
                    homeadapter= new HomeFragmentAdapter(getActivity().getSupportFragmentManager(), count, ctx ,onclick);
                    vp_content.setAdapter(homeadapter);
                    vp_content.setCurrentItem(preIndex);
                    break;
            }
        }
    };


    private class VpPageChangeListener implements ViewPager.OnPageChangeListener{
         private TranslateAnimation ta;
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positonoffset, int positionOffsetPixels) {
            Logger.msg(TAG, "___________________>:" + positonoffset + "   positionOffsetPixels:" + positionOffsetPixels);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v_slider.getLayoutParams();
            // The slider follows the finger. With width 360, position 1 and a 0.5 scroll fraction,
            // leftMargin = 360 * 1 + 360 * 0.5 = 540.
            params.leftMargin =(int) ((v_slider.getWidth()) * position + params.width * positonoffset);
            v_slider.setLayoutParams(params);

        }
        @Override
        public void onPageSelected(int position) {
            // Saved for the btn_sure callback, which rebuilds the adapter.
            preIndex = position;
            // All tabs are reset to gray first, so only the selected one ends up green.
            initFontColor();
            switch(position){
                case 0 :
                    tv_recommend.setTextColor(getResources().getColor(R.color.greens));
                    break;
                case 1 :
                    tv_single.setTextColor(getResources().getColor(R.color.greens));
                    break;
                case 2 :
                    tv_online.setTextColor(getResources().getColor(R.color.greens));
                    break;
            }
        }


        public void initFontColor(){
            tv_recommend.setTextColor(getResources().getColor(R.color.gray));
            tv_single.setTextColor(getResources().getColor(R.color.gray));
            tv_online.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    private int tabWidth ;
    /**
     * Maps each tab label to page index 0, 1 or 2. The pager then fires onPageSelected, which
     * updates the colours.
     */
    private class TabOnclickListener implements  View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_recommend :
                    vp_content.setCurrentItem(0);
                    break;
                case R.id.tv_single :
                    vp_content.setCurrentItem(1);
                    break;
                case R.id.tv_online:
                    vp_content.setCurrentItem(2);
                    break;
            }
        }
    }

    //以下为生命周期方法
    @Override
    public void onStart() {
        super.onStart();
    }
}
