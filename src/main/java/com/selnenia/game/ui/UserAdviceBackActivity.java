/*
 * Feedback screen that gathers a problem description and a contact, checks them, and sends them in
 * the background with the logged-in username and the device model. Before it sends, it checks in
 * order that the user is logged in, that the network is connected, that neither field is blank,
 * and that the description has at least 5 characters. Each failed check shows a toast and stops.
 * After the send, it shows success or failure and closes with the back animation whatever the
 * result.
 */
package com.selnenia.game.ui;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.game.R;
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.NetworkImpl;

/**
 * @描述 意见反馈界面
 * @类名 UserAdviceBackActivity
 */
public class UserAdviceBackActivity extends BaseActivity implements View.OnClickListener{

    private EditText et_title;
    private EditText et_problem_des;
    private EditText et_contact;
    private TextView tv_moble_type;
    private TextView tv_ow;
    private TextView tv_qq_team;;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.xy_useradviceback);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // The device model is shown on screen and also sent with the feedback.
        tv_moble_type.setText("手机型号："+ android.os.Build.MODEL);
        tv_ow.setText("");
        tv_qq_team.setText("");
    }

    /**
     * 点击事件的处理请这个方法里面操作
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rl_back:
                finish();
                overridePendingTransition(R.anim.act_back_out_in,R.anim.act_back_in_out);
                break;
            case R.id.btn_advice_back:
                // The login check comes before the field checks, because the send needs
                // UserInfoService.userinfo.username.
                if (!UserInfoService.isLogin){
                    Toast.makeText(getApplicationContext(),"请先登录！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!NetworkImpl.isNetWorkConneted(getApplicationContext())){
                    Toast.makeText(getApplicationContext(),"网络连接错误，请检查网络！",Toast.LENGTH_SHORT).show();
                    return;
                }

                final String content = et_problem_des.getText().toString();
                final String contact = et_contact.getText().toString();
                // Blankness is tested on the trimmed text. The 5-character check below uses the
                // untrimmed text, so "  ab  " (length 6) passes it.
                if (TextUtils.isEmpty(content.trim())){
                    Toast.makeText(getApplicationContext(),"问题描述不能为空哦", 1000).show();
                    et_problem_des.requestFocus();
                    // The break leaves the switch and sends nothing, like the return statements
                    // above.
                    break;
                }
                if (TextUtils.isEmpty(contact.trim())){
                    Toast.makeText(getApplicationContext(),"联系不能为空哦", 1000).show();
                    et_contact.requestFocus();
                    break;
                }
                if (content.length()<5){
                    Toast.makeText(getApplicationContext(),"问题描述不能小于5个字符哦", 1000).show();
                    et_problem_des.requestFocus();
                    break;
                }
                // content and contact are final locals, so the background task sends the values
                // read at click time.
                new AsyncTask<Void,Void,Boolean>(){

                    @Override
                    protected Boolean doInBackground(Void... params) {
                      // The title sent is always "APP问题", and the model is Build.MODEL.
                      return  GetDataImpl.getInstance(UserAdviceBackActivity.this.getApplication())
                                .userBackInfo(UserInfoService.userinfo.username,"APP问题",content, android.os.Build.MODEL,contact);

                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // The activity finishes after either outcome, so a failed send is not kept
                        // for a retry.
                        Toast.makeText(UserAdviceBackActivity.this.getApplication(),result?"提交成功，谢谢您宝贵的意见！":"提交失败，出意外啦",Toast.LENGTH_SHORT).show();
                        UserAdviceBackActivity.this.finish();
                        UserAdviceBackActivity.this.overridePendingTransition(R.anim.act_back_out_in,R.anim.act_back_in_out);
                    }
                }.execute();

                break;

        }
    }
    @Override
    public void onBackPressed() {
        // finish and the back animation run before the base onBackPressed.
        finish();
        overridePendingTransition(R.anim.act_back_out_in,R.anim.act_back_in_out);
        super.onBackPressed();
    }

    @Override
    protected void initUI() {
        // Both views route their clicks to onClick. The other lookups fill the fields that
        // initData and onClick use.
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.btn_advice_back).setOnClickListener(this);
        tv_moble_type = (TextView) findViewById(R.id.tv_moble_type);
        ((TextView)findViewById(R.id.tv_nav_title)).setText("意见反馈");
        et_title = (EditText)findViewById(R.id.et_title);
        et_problem_des = (EditText)findViewById(R.id.et_problem_des);
        et_contact = (EditText)findViewById(R.id.et_contact);
        tv_ow = (TextView) findViewById(R.id.tv_ow);
        tv_qq_team = (TextView) findViewById(R.id.tv_qq_team);

    }


}
