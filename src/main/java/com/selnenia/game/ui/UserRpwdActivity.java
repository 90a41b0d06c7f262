/*
 * Changes the logged-in user's password: the old password and a new one typed twice are checked on
 * the main thread, then sent with the current username to GetDataImpl on a background AsyncTask.
 * It relies on the shared login state in UserInfoService, refusing to go on when isLogin is false
 * and reading the username from UserInfoService.userinfo. A successful change also overwrites the
 * password saved under "login_pwd" and closes the screen.
 */
package com.selnenia.game.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.game.R;
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.SharePrefUtil;

/**
 * 用户修改密码显示界面
 */
public class UserRpwdActivity extends BaseActivity implements View.OnClickListener{

    private EditText et_oldpwd;//旧密码
    private EditText et_newpwd;//新密码
    private EditText et_newpwd2;//再次输入密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ttw_user_rpwd);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initUI() {

        //初始化输入框
        et_oldpwd = (EditText)findViewById(R.id.et_oldpwd);
        et_newpwd = (EditText)findViewById(R.id.et_newpwd);
        et_newpwd2 = (EditText)findViewById(R.id.et_newpwd2);

        //初始化导航栏
        ((TextView)findViewById(R.id.tv_nav)).setText("修改密码");
        findViewById(R.id.rl_nav).setOnClickListener(this);

        //初始化按钮
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // All three inputs are trimmed before they are checked, so entries made only of spaces are
        // rejected as empty.
        switch (v.getId()){

            case R.id.tv_submit:
                //修改密码
                userRpwd(et_oldpwd.getText().toString().trim(),et_newpwd.getText().toString().trim(),et_newpwd2.getText().toString().trim());
                break;

            case R.id.rl_nav:
                finish();
                this.overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
                break;
        }
    }

    //修改密码
    public void userRpwd(final String oldpwd,final String newpwd,String rnewpwd){

        // The login check comes before any field check, so a logged-out user gets only the timeout
        // message and no field takes focus.
        if(!UserInfoService.isLogin){
            Toast.makeText(getApplication(), "登录已超时，请重新登录", Toast.LENGTH_SHORT).show();
        }
        //旧密码没有输
        else if(TextUtils.isEmpty(oldpwd)){
            Toast.makeText(getApplication(), "旧密码不能为空", Toast.LENGTH_SHORT).show();
            et_oldpwd.requestFocus();//获得焦点
        }
        //新密码没有输入
        else if(TextUtils.isEmpty(newpwd)){
            Toast.makeText(getApplication(), "新密码不能为空", Toast.LENGTH_SHORT).show();
            et_newpwd.requestFocus();//获得焦点
        }
        //再次输入的密码没有输入
        else if(TextUtils.isEmpty(rnewpwd)){
            Toast.makeText(getApplication(), "再次输入密码不能为空", Toast.LENGTH_SHORT).show();
            et_newpwd2.requestFocus();//获得焦点
        }
        //两次密码不一致
        else if(!newpwd.equals(rnewpwd)){
            // The comparison is made after trimming, so "abc " and "abc" count as equal.
            Toast.makeText(getApplication(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
            et_newpwd.requestFocus();//获得焦点
        }else{
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    // The username is read from the shared login state on the background thread,
                    // when the task runs rather than when the button was tapped.
                    return GetDataImpl.getInstance(getApplication()).userRpwd(UserInfoService.userinfo.username,oldpwd,newpwd);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if(result){
                        Toast.makeText(getApplication(), "密码修改成功", Toast.LENGTH_SHORT).show();
                        // The stored "login_pwd" value is set to the new password the call has
                        // just accepted, so the saved password matches the changed one.
                        SharePrefUtil.saveString(getApplication(), "login_pwd", newpwd);//修改密码成功
                        finish();
                        overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
                    }else {
                        // On failure the screen stays open and no saved value changes.
                        Toast.makeText(getApplication(), "密码修改失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }
    }
}
