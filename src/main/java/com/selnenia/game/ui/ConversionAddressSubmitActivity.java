/*
 * Collects a delivery address and contact for one gift redemption and submits it. The gift id
 * comes from the launching intent. Both fields are pre-filled from shared preferences and written
 * back there after a successful submission, so the next redemption starts from the last values
 * used. A submit click runs local checks, shows a progress dialog, sends the request on an
 * AsyncTask and turns the returned integer code into a toast.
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
import com.selnenia.game.util.DialogUtil;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.Logger;
import com.selnenia.game.util.NetworkImpl;
import com.selnenia.game.util.SharePrefUtil;

public class ConversionAddressSubmitActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ConversionAddressSubmitActivity";
	private EditText et_address_des, et_contact;
	private TextView tv_ow, tv_qq_team;
	/**
	 * Id of the gift being redeemed; 0 means the intent carried no "conversionItem_id" extra, and
	 * submission is then refused.
	 */
	private int conversion_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xy_usercontact_address);
		super.onCreate(savedInstanceState);
		conversion_id = getIntent().getIntExtra("conversionItem_id", 0);
	}

	@Override
	protected void initUI() {
		findViewById(R.id.rl_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_nav_title)).setText("联系地址");
		this.et_address_des = ((EditText) findViewById(R.id.et_address_des));
		this.et_contact = ((EditText) findViewById(R.id.et_contact));
		findViewById(R.id.btn_submit).setOnClickListener(this);
		tv_ow = (TextView) findViewById(R.id.tv_ow);
		tv_qq_team = (TextView) findViewById(R.id.tv_qq_team);
	}

	@Override
	protected void initData() {
		// The empty-string default leaves the field blank on first use; these keys are the same
		// ones written on success in onPostExecute, which is what makes the pre-fill work.
		this.et_address_des.setText(SharePrefUtil.getString(this, "user_address", ""));
		this.et_contact.setText(SharePrefUtil.getString(this, "user_tel", ""));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
			break;
		case R.id.btn_submit:
			// Checks run in this order: login, gift id, network, address, contact. The first
			// failure shows its toast and ends the click, and a blank field also takes focus.
			if (!UserInfoService.isLogin) {
				Toast.makeText(getApplicationContext(), "请先登录！", Toast.LENGTH_SHORT).show();
				break;
			}
			if (conversion_id == 0) {
				Toast.makeText(getApplicationContext(), "提交失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!NetworkImpl.isNetWorkConneted(this.getApplicationContext())) {
				Toast.makeText(getApplicationContext(), "网络连接错误，请检查网络！", Toast.LENGTH_SHORT).show();
				break;
			}
			// Input is trimmed, so a field holding only spaces counts as empty in the checks
			// below.
			String addressdes = this.et_address_des.getText().toString().trim();
			String contact = this.et_contact.getText().toString().trim();
			if (TextUtils.isEmpty(addressdes)) {
				Toast.makeText(getApplicationContext(), "地址不能为空哦", Toast.LENGTH_SHORT).show();
				et_address_des.requestFocus();
				break;
			}
			if (TextUtils.isEmpty(contact)) {
				Toast.makeText(getApplicationContext(), "联系方式不能为空哦", Toast.LENGTH_SHORT).show();
				et_contact.requestFocus();
				break;
			}
			DialogUtil.showDialog(this, "正在兑换中...", true);
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					// Runs off the main thread with the logged-in user's name, the current time in
					// milliseconds and the values captured at click time, not whatever the fields
					// hold later.
					return GetDataImpl.getInstance(getApplication()).conversionGift_Actual(conversion_id, UserInfoService.userinfo.username, System.currentTimeMillis(), addressdes, contact);
				}

				@Override
				protected void onPostExecute(Integer result) {
					DialogUtil.dismissDialog();
					Logger.msg(TAG, "执行了....");
					// Code 0 means success. Any other code picks a message; for example 3 gives
					// the past-deadline text. A code not listed leaves msg empty, so the toast
					// shows blank text.
					if (result == 0) {
						SharePrefUtil.saveString(getApplicationContext(), "user_address", addressdes);
						SharePrefUtil.saveString(getApplicationContext(), "user_tel", contact);
						Toast.makeText(getApplication(), "兑换成功，工作人员会在3~5个工作日联系您，请耐心等待！",
								Toast.LENGTH_SHORT).show();
					} else {
						String msg = "";
						switch (result) {
						case -2:
							msg = "服务端返回数据格式不对！";
							break;
						case -1:
							msg = "未知错误！";
							break;
						case 1:
							msg = "积分不足";
							break;
						case 2:
							msg = "数量不足";
							break;
						case 3:
							msg = "已过截止日期";
							break;
						case 4:
							msg = "签名有误";
							break;
						default:
							break;
						}
						Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
		super.onBackPressed();
	}

}
