/*
 * Login screen that checks the username and password fields are not empty, then calls
 * GetDataImpl.userLogin on a background thread. A result with code 1 starts UserInfoService,
 * stores the returned UserInfo and the login flag in UserInfoService's static fields, and saves
 * the credentials through SharePrefUtil. It then returns result code 200 and closes. The register
 * link opens UserRegisterActivity with request code 201, and a successful registration fills both
 * fields and saves those credentials too.
 */
package com.selnenia.game.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.game.R;
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.entity.UserInfo;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.SharePrefUtil;

public class UserLoginAcitivity extends BaseActivity implements
        View.OnClickListener {
    private EditText et_username;
    private EditText et_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.user_center_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initUI() {
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.rl_nav).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav)).setText("用户登录");
        ((TextView) findViewById(R.id.tv_register)).setText(Html
                .fromHtml("<u>没有帐号？点击立即注册</u>"));
        et_username = (EditText) findViewById(R.id.et_username);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                Intent intent_register = new Intent(this,
                        UserRegisterActivity.class);
                // 201 is the request code that onActivityResult checks for.
                startActivityForResult(intent_register, 201);
                this.overridePendingTransition(R.anim.act_in, R.anim.act_out);
                break;
            case R.id.btn_login:
                // Both fields are trimmed, so input made only of spaces counts as empty.
                String username = et_username.getText().toString().trim();
                String pwd = et_pwd.getText().toString().trim();
                userLogin(username, pwd);
                break;
            case R.id.rl_nav:
                this.finish();
                this.overridePendingTransition(R.anim.act_back_out_in,
                        R.anim.act_back_in_out);
                break;
        }
    }

    public void userLogin(final String username, final String pwd) {
        // The username is checked first, so each tap shows at most one toast and moves focus to
        // the first empty field.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(getApplication(), "用户名不能为空", Toast.LENGTH_SHORT)
                    .show();
            et_username.requestFocus();
        } else {
            if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(getApplication(), "密码不能为空", Toast.LENGTH_SHORT)
                        .show();
                et_pwd.requestFocus();
            } else {
                // The network login runs off the UI thread, and onPostExecute handles the result
                // back on it.
                new AsyncTask<Void, Void, UserInfo>() {

                    @Override
                    protected UserInfo doInBackground(Void... params) {
                        return GetDataImpl.getInstance(getApplication())
                                .userLogin(username, pwd);
                    }

                    @Override
                    protected void onPostExecute(UserInfo result) {
                        super.onPostExecute(result);
                        // Success needs a non-null result with code 1; a null from a failed call
                        // and any other code both take the failure branch.
                        if (result != null && result.code == 1) {
                            UserInfoService.startService(UserLoginAcitivity.this);
                            // These static fields are what the other screens read, for example
                            // userinfo.username when they request lists.
                            UserInfoService.isLogin = true;
                            UserInfoService.userinfo = result;
                            // The trimmed values are saved under the keys login_username and
                            // login_pwd.
                            SharePrefUtil.saveString(getApplication(),
                                    "login_username", username);
                            SharePrefUtil.saveString(getApplication(),
                                    "login_pwd", pwd);
                            // Result code 200 tells the calling screen that login succeeded.
                            setResult(200);
                            finish();
                            overridePendingTransition(
                                    R.anim.act_back_out_in,
                                    R.anim.act_back_in_out);
                            Toast.makeText(getApplication(), "登录成功!",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // A failed attempt also clears any earlier logged-in flag.
                            UserInfoService.isLogin = false;
                            Toast.makeText(getApplication(), "登录失败!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                }.execute();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Both must match: request 201 from the register link and result 200 from the registration
        // screen.
        if (resultCode == 200 && requestCode == 201) {
            // With no returned intent the fields and saved credentials stay unchanged.
            if (intent != null) {
                et_username.setText(intent.getStringExtra("username"));
                et_pwd.setText(intent.getStringExtra("pwd"));
                // The returned credentials are saved here without a login call; login still needs
                // the button.
                SharePrefUtil.saveString(getApplication(), "login_username",
                        intent.getStringExtra("username"));
                SharePrefUtil.saveString(getApplication(), "login_pwd",
                        intent.getStringExtra("pwd"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finish is called and the same back animation pair is
        // set as for the nav button.
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.act_back_out_in,
                R.anim.act_back_in_out);
    }

}
