/*
 * Shows one ConversionTask handed over in the launching intent under "conversion" and lets the
 * user join it. The layout and the task are set before super.onCreate, because initUI reads
 * conversion without a null check. Tapping the join button checks the network first and then
 * UserInfoService.isLogin. Only then does conversion_virtual send the request on a background
 * thread and turn the returned string into a toast.
 */
package com.selnenia.game.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.game.R;
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.entity.ConversionTask;
import com.selnenia.game.util.DialogUtil;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.NetworkImpl;

import java.text.SimpleDateFormat;

public class ScoreStoreDetailActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_name;
	private TextView tv_get_jifeng;
	private TextView tv_limit_time;
	private TextView tv_in;
	private TextView tv_say;
	private TextView tv_download_tip;//立即参加
	
	//虚拟积分兑换任务
	private ConversionTask conversion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ttw_scorestore_detail);
		// The extra must be a serialized ConversionTask; initUI dereferences it right away.
		conversion = (ConversionTask) getIntent().getSerializableExtra("conversion");
		super.onCreate(savedInstanceState);
		dismissloadding();
	}

	@Override
	protected void initUI() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		content = findViewById(R.id.content);
		loading = findViewById(R.id.loading);
		iv_loading = findViewById(R.id.iv_loadding);
		tv_name = (TextView) findViewById(R.id.tv_game_name);
		tv_get_jifeng = (TextView) findViewById(R.id.tv_get_jifeng);
		tv_limit_time = (TextView) findViewById(R.id.tv_time);
		tv_download_tip = (TextView) findViewById(R.id.tv_download_tip);
		tv_download_tip.setOnClickListener(this);
		
		tv_name.setText(""+conversion.title);
		tv_get_jifeng.setText(""+conversion.jifen);
		// SimpleDateFormat.format accepts the stored millisecond numbers directly, giving two
		// yyyy.MM.dd dates joined by a hyphen.
		tv_limit_time.setText(sdf.format(conversion.startTime)+"-"+sdf.format(conversion.endtile));
		tv_in = (TextView) findViewById(R.id.tv_in);
		// The join state shown in list rows is hidden here; joining goes through tv_download_tip
		// instead.
		tv_in.setVisibility(View.GONE);
		tv_say = (TextView) findViewById(R.id.tv_say);
		tv_say.setText(conversion.content);
		findViewById(R.id.ll_back).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_download_tip:
			if (!NetworkImpl.isNetWorkConneted(this)) {
				Toast.makeText(getApplication(), "网络连接错误，请检查当前网络状态！", Toast.LENGTH_SHORT).show();
			}else {
				if (!UserInfoService.isLogin) {
					Toast.makeText(getApplication(), "请先登录！", Toast.LENGTH_SHORT).show();
				}else {
					//领取任务
					conversion_virtual();
					
				}
			}
			break;
		case R.id.ll_back:
			finish();
			// The same back animation is used by onBackPressed, so both exits look alike.
			overridePendingTransition(R.anim.act_back_out_in,R.anim.act_back_in_out);
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * 虚拟积分兑换任务
	 * conversionTask_virtual
	 */
	private void conversion_virtual(){
		// The progress dialog stays up until onPostExecute dismisses it, whether the request
		// succeeds or fails.
		DialogUtil.showDialog(this, "正在参加", true);
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// Runs off the UI thread and sends the task id, the logged-in username and the
				// current time in milliseconds.
				return GetDataImpl.getInstance(getApplication()).conversionTask_virtual(conversion.id, UserInfoService.userinfo.username, System.currentTimeMillis());
			}

			@Override
			protected void onPostExecute(String result) {
				DialogUtil.dismissDialog();
				// Any result containing "SUCCESS" counts as joined; everything else is treated as
				// an error code or message.
				if (result.contains("SUCCESS")) {
					Toast.makeText(getApplication(), "领取任务成功，请尽快完成任务！", Toast.LENGTH_SHORT).show();
				}else {
					if (!TextUtils.isEmpty(result)) {
						// parseInt expects the non-empty result to be a plain integer string, e.g.
						// "4" gives code 4.
						int code = Integer.parseInt(result);
						switch (code) {
						case 3:
							result = "抱歉，礼包已过截止日期";
							break;
						case 4:
							result = "数据非法，签名有误";
							break;

						// Codes other than 3 and 4 fall through, so the toast shows the raw
						// string, e.g. "7".
						default:
							break;
						}
					}else {
						result = "未知错误！";
					}
					Toast.makeText(getApplication(),result, Toast.LENGTH_SHORT).show();
				}
				
			}
		}.execute();
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.act_back_out_in,R.anim.act_back_in_out);
	}
}
