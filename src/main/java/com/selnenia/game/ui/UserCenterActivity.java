/*
 * User center screen that switches between a login prompt and the logged-in user's name, points
 * and avatar, depending on UserInfoService.isLogin. setttingUserlogin applies that state from
 * initData and again on every onResume, so coming back from login or settings shows the current
 * state. Clicks open settings or login, gifts, points and feedback. Gifts and points are refused
 * with a toast when nobody is logged in. A login started from here with request code 201 that
 * returns result 200 updates the header at once.
 */
package com.selnenia.game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.game.R;
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.ImageCache;
import com.selnenia.game.util.Logger;
import com.selnenia.game.util.SharePrefUtil;
import com.selnenia.game.util.ThreadPoolManager;

/**
 * @描述 用户个人中界面    包含登陆界面和登陆过后（已经有用户数据）的界面
 * @类名 UserCenterActivity
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserCenterActivity";
    private TextView tv_login;
    private RelativeLayout rl_userlogininfo;
    private TextView tv_username;
    private TextView tv_level;
    private ImageView iv_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ttw_usercenter);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This re-applies the login state each time the screen returns to the foreground, for
        // example after logging out in settings.
        setttingUserlogin();
    }


    @Override
    protected void initUI() {
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        findViewById(R.id.rl_nav).setOnClickListener(this);
        findViewById(R.id.rl_mygift).setOnClickListener(this);
        findViewById(R.id.rl_jifen).setOnClickListener(this);
        findViewById(R.id.rl_userback).setOnClickListener(this);
        findViewById(R.id.rl_user_setting).setOnClickListener(this);
        rl_userlogininfo = (RelativeLayout) findViewById(R.id.rl_userlogininfo);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_level = (TextView) findViewById(R.id.tv_level);
        iv_user = (ImageView) findViewById(R.id.iv_user);
    }

    @Override
    protected void initData() {
        setttingUserlogin();
    }

    private void setjifens() {
    }

    /**
     * 根据登录状态设置界面
     */
    private void setttingUserlogin() {
        if (UserInfoService.isLogin) {
            // The total points are requested on a pool thread, and the return value is not used
            // here. The label below shows userinfo.jifen as it stands at this moment.
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    GetDataImpl.getInstance(getApplication()).getSumJifen(UserInfoService.userinfo.username);
                }
            });
            tv_username.setText(UserInfoService.userinfo.username);
            tv_level.setText(UserInfoService.userinfo.jifen+"");
            rl_userlogininfo.setVisibility(View.VISIBLE);
            tv_login.setVisibility(View.GONE);
            // The avatar path comes from shared preferences under "login_img". An empty value
            // keeps the current image, and a failed file load is caught and leaves the image
            // unchanged.
            String url = SharePrefUtil.getString(this,"login_img","");
            if (!TextUtils.isEmpty(url)){
                try {
                    iv_user.setImageBitmap(ImageCache.getBitmaFromFile(url, this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            rl_userlogininfo.setVisibility(View.GONE);
            tv_login.setVisibility(View.VISIBLE);
            // Logging out restores the default header image, so an earlier avatar does not stay on
            // screen.
            iv_user.setImageResource(R.drawable.ttw_user_header);
        }

    }

    /**
     * 点击事件的处理请这个方法里面操作
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_setting:
                // Here the login state is judged by whether the login prompt is visible, not by
                // isLogin. A logged-out user is sent to login with request code 201, which
                // onActivityResult handles.
                if (tv_login.getVisibility() == View.VISIBLE){
                    Intent intent_login_2 = new Intent(UserCenterActivity.this, UserLoginAcitivity.class);
                    startActivityForResult(intent_login_2, 201);
                    overridePendingTransition(R.anim.act_in, R.anim.act_out);
                }else {
                    //直接去设置页面
                    Intent intent_usersetting = new Intent(UserCenterActivity.this, UserSettingActivity.class);
                    startActivity(intent_usersetting);
                    overridePendingTransition(R.anim.act_in, R.anim.act_out);
                }
                break;
            case R.id.rl_mygift:
                // Gifts and points need a logged-in user. Feedback is opened either way, because
                // that screen checks login when the user submits.
                if (!UserInfoService.isLogin){
                    Toast.makeText(getApplication(),"请先登录！",Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent_game_gift = new Intent(UserCenterActivity.this, UserCenterMyGameGiftActivity.class);
                startActivity(intent_game_gift);
                overridePendingTransition(R.anim.act_in, R.anim.act_out);
                break;
            case R.id.rl_jifen:
                Logger.msg(TAG,"进入积分页面");
                if (!UserInfoService.isLogin){
                    Toast.makeText(getApplication(),"请先登录！",Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent_game_jifen = new Intent(UserCenterActivity.this, UserCenterJifenActivity.class);
                startActivity(intent_game_jifen);
                overridePendingTransition(R.anim.act_in, R.anim.act_out);
                break;
            case R.id.rl_userback:
                Intent intent_advice_back = new Intent(UserCenterActivity.this, UserAdviceBackActivity.class);
                startActivity(intent_advice_back);
                overridePendingTransition(R.anim.act_in, R.anim.act_out);
                break;
            case R.id.rl_nav:
                // This screen closes and ContentActivity is started afresh rather than returned
                // to.
                finish();
                overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
                Intent intent = new Intent(UserCenterActivity.this,
                        ContentActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);
        if (requestcode == 201) {//登录页面请求
            // Only result 200 from request 201 updates the header here. onResume runs afterwards
            // and applies the full state, including the avatar.
            if (resultcode == 200) {
                tv_login.setVisibility(View.GONE);
                rl_userlogininfo.setVisibility(View.VISIBLE);
                tv_username.setText(UserInfoService.userinfo.username);
                tv_level.setText(UserInfoService.userinfo.jifen+"");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The base onBackPressed runs first, then finish, and the back animation follows.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
    }

}
