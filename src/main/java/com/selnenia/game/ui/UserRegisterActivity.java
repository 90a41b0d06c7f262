/*
 * Collects a username and a password typed twice, checks them on the main thread, then registers
 * the account on a background AsyncTask through GetDataImpl while a progress dialog is shown.
 * onClick sends the register button into userRegister and sends the nav bar into a closing
 * transition. On success the username and password go back to the calling activity as extras under
 * result code 200 and the screen closes. On failure the screen stays open for another try.
 */
package com.selnenia.game.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.game.R;
import com.selnenia.game.util.DialogUtil;
import com.selnenia.game.util.GetDataImpl;

/**
 * 用户注册界面
 */
public class UserRegisterActivity extends BaseActivity implements View.OnClickListener{

    private EditText et_username;//用户名输入框
    private EditText et_pwd;//密码输入框
    private EditText et_rpwd;//再次输入密码输入框

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.user_center_register);
        super.onCreate(savedInstanceState);
    }

    protected void initUI() {

        //初始化导航栏
        findViewById(R.id.rl_nav).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_nav)).setText("用户登录");

        //初始化输入框
        et_username = (EditText)findViewById(R.id.et_username);
        et_pwd = (EditText)findViewById(R.id.et_pwd);
        et_rpwd = (EditText)findViewById(R.id.et_rpwd);

        //初始化按钮
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    protected void initData() {
    }

    /**
     * The nav bar and the register button share this listener and are told apart by view id;
     * clicks from any other view fall through the switch and do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.rl_nav:
                finish();
                this.overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
                break;

            // Each field is trimmed before it is checked, so an entry of only spaces counts as
            // empty, and leading or trailing spaces never become part of the registered name or
            // password.
            case R.id.btn_register:

                //自定义的注册方法
                userRegister(
                        et_username.getText().toString().trim(),
                        et_pwd.getText().toString().trim(),
                        et_rpwd.getText().toString().trim()
                        );
                break;
        }
    }

    /**
     * The default back handling runs first, then finish and the same back-slide animation the nav
     * bar uses, so both ways out look alike.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        this.overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
    }

    //自定义的注册方法
    public void userRegister(final String username,final String pwd,String rpwd){
        //没有用户名
        if(TextUtils.isEmpty(username)){
            // Checks run in order, and only the first one that fails shows a toast and moves
            // focus; an empty username with mismatched passwords reports only the username.
            Toast.makeText(this.getApplication(), "用户名不能为空", Toast.LENGTH_SHORT).show();
            et_username.requestFocus();//获得焦点
        }
        //没有密码
        else if(TextUtils.isEmpty(pwd)){
            Toast.makeText(this.getApplication(), "密码不能为空", Toast.LENGTH_SHORT).show();
            et_pwd.requestFocus();//获得焦点
        }else if(TextUtils.isEmpty(rpwd)){
            Toast.makeText(this.getApplication(), "再次输入的密码不能为空", Toast.LENGTH_SHORT).show();
            et_rpwd.requestFocus();//获得焦点
        }
        //两次密码不一致
        else if(!rpwd.equals(pwd)){
            // With pwd "abc" and rpwd "abd" this branch fires, and focus goes back to the first
            // password field rather than the repeat field.
            Toast.makeText(this.getApplication(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
            et_pwd.requestFocus();//获得焦点
        }else {
            // The dialog is shown before the task starts and is dismissed in onPostExecute
            // whatever the result.
            DialogUtil.showDialog(this, "正在注册", true);
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {

                    // Runs off the main thread; username and pwd are final so the anonymous task
                    // can read them, and the boolean it returns picks the branch in onPostExecute.
                    return GetDataImpl.getInstance(getApplication()).userRegister(username, pwd);

                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    //关闭进度框,再根据注册结果提示
                    try {
                        // Any exception from closing the dialog is printed and swallowed, so the
                        // result is still reported.
                        DialogUtil.dismissDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if (result) {


                        Intent intent = new Intent();
                        intent.putExtra("username", username);
                        intent.putExtra("pwd", pwd);
                        // The caller must test for result code 200, not RESULT_OK, to pick up the
                        // username and pwd extras.
                        UserRegisterActivity.this.setResult(200, intent);//注册成功，将用户名密码返回前一个activity

                        Toast.makeText(UserRegisterActivity.this.getApplication(), "注册成功", Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
                    } else {
                        // The screen stays open with the typed values kept, so the user can try
                        // again.
                        Toast.makeText(getApplication(), "注册失败！请稍候再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }

    }
}
