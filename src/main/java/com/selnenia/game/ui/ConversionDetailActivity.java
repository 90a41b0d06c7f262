/*
 * Shows one redeemable gift, passed in as a serialized ConversionGift, and lets the user redeem
 * it. initUI fills the text views from the gift and shows the user's points only when user info
 * exists. The redeem button checks network and login first. Type-1 gifts then go to
 * ConversionAddressSubmitActivity with the gift id, and every other type is redeemed at once
 * through conversion_virtual. That call returns a string: one containing "SUCCESS" carries a gift
 * code, shown in a reusable dialog with a copy button, and anything else is a status code turned
 * into a toast.
 */
package com.selnenia.game.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.game.R;
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.entity.ConversionGift;
import com.selnenia.game.util.DialogUtil;
import com.selnenia.game.util.DimensionUtil;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.NetworkImpl;

import java.text.SimpleDateFormat;

/**
 * @category 礼包详情页面
 */
public class ConversionDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_name, tv_rest, tv_need_rest, tv_limit_time, tv_score_num, tv_troduce;
	/**
	 * Read from the "conversion" extra; every value shown and every request made here depends on
	 * it.
	 */
	private ConversionGift conversion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initUI finds views in this layout and reads the gift's fields, so the layout and the
		// gift are both set before super.onCreate runs.
		setContentView(R.layout.xy_act_conversion_detail);
		conversion = (ConversionGift) getIntent().getSerializableExtra("conversion");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUI() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		LinearLayout ll_jifen = (LinearLayout) findViewById(R.id.ll_jifen);
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tv_nav_title).setOnClickListener(this);
		findViewById(R.id.btn_conversion).setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_rest = (TextView) findViewById(R.id.tv_rest);
		tv_need_rest = (TextView) findViewById(R.id.tv_need_rest);
		tv_limit_time = (TextView) findViewById(R.id.tv_limit_time);
		tv_score_num = (TextView) findViewById(R.id.tv_score_num);
		tv_troduce = (TextView) findViewById(R.id.tv_troduce);

		tv_name.setText("" + conversion.title);
		tv_rest.setText("" + conversion.number);
		tv_need_rest.setText(conversion.quantity + "");
		// Both times are formatted as year.month.day and joined with a hyphen into one validity
		// range.
		tv_limit_time.setText(sdf.format(conversion.startTime) + "-" + sdf.format(conversion.endtile));
		tv_troduce.setText(conversion.content);
		// With no user info, the points row is hidden rather than showing a value.
		if (UserInfoService.userinfo == null) {
			ll_jifen.setVisibility(View.GONE);
		} else {
			ll_jifen.setVisibility(View.VISIBLE);
			tv_score_num.setText("" + UserInfoService.userinfo.jifen);
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_conversion:
			if (!NetworkImpl.isNetWorkConneted(ConversionDetailActivity.this)) {
				Toast.makeText(getApplication(), "网络连接错误，请检查当前网络状态！", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!UserInfoService.isLogin) {
				Toast.makeText(getApplication(), "请先登录！", Toast.LENGTH_SHORT).show();
				break;
			}
			// Type 1 needs a delivery address, so only the id is handed on, and the address screen
			// submits the redemption itself. This screen stays open beneath it.
			if (conversion.type == 1) {
				Intent intent_conversion = new Intent(ConversionDetailActivity.this, ConversionAddressSubmitActivity.class);
				intent_conversion.putExtra("conversionItem_id", conversion.id);
				startActivity(intent_conversion);
				overridePendingTransition(R.anim.act_in, R.anim.act_out);
			} else {
				// 开始兑换虚拟物品
				conversion_virtual();
			}
			break;
		case R.id.tv_back:
		case R.id.tv_nav_title:
			finish();
			overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
			break;

		}
	}

	/**
	 * Created on the first successful redemption and then kept, so later successes reuse the same
	 * dialog and listeners.
	 */
	private Dialog gift_dialog;

	private void conversion_virtual() {
		DialogUtil.showDialog(this, "正在兑换", true);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Runs on a background thread while the progress dialog is up, using the logged-in
				// user's name and the current time in milliseconds.
				return GetDataImpl.getInstance(getApplication()).conversionGift_virtual(
						conversion.id, UserInfoService.userinfo.username, System.currentTimeMillis());
			}

			@Override
			protected void onPostExecute(String result) {
				DialogUtil.dismissDialog();
				// Success is detected by substring, and the gift code is whatever remains once
				// "SUCCESS" is removed.
				if (result.contains("SUCCESS")) {
					if (gift_dialog == null) {
						gift_dialog = new Dialog(ConversionDetailActivity.this, R.style.customDialog);
						View gift_view = getLayoutInflater().inflate(R.layout.ttw_mainload_gamegift_dialog, null);
						final TextView tv_code = (TextView) gift_view.findViewById(R.id.tv_gamegift_code);
						// Makes the dialog content 265 dp wide, converted to pixels for this
						// screen, and as tall as its content.
						ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DimensionUtil.dip2px(ConversionDetailActivity.this, 265), ViewGroup.LayoutParams.WRAP_CONTENT);
						gift_view.findViewById(R.id.tv_dialog_close).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (gift_dialog != null && gift_dialog.isShowing()) {
									gift_dialog.dismiss();
								}
							}
						});
						gift_view.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Copies the text currently in the dialog's code view, so the
								// copied code always matches the code set for the latest
								// redemption.
								ClipboardManager cmb = (ClipboardManager) getApplication().getSystemService(CLIPBOARD_SERVICE);
								cmb.setText(tv_code.getText().toString());
								Toast.makeText(getApplication(), "复制成功！请粘贴到指定地方", Toast.LENGTH_SHORT).show();
							}
						});
						gift_dialog.setContentView(gift_view, lp);
					}
					// the dialog is reused, so show the code of this conversion every time
					((TextView) gift_dialog.findViewById(R.id.tv_gamegift_code)).setText(result.replace("SUCCESS", ""));
					gift_dialog.show();
				} else {
					if (!TextUtils.isEmpty(result)) {
						// A non-empty failure is read as a number. Codes 1 to 4 become messages,
						// and any other number is shown as its raw digits; for example "7" toasts
						// "7".
						int code = Integer.parseInt(result);
						switch (code) {
						case 1:
							result = "抱歉，您的积分不足";
							break;
						case 2:
							result = "抱歉，礼包数量已被抢光了";
							break;
						case 3:
							result = "抱歉，礼包已过截止日期";
							break;
						case 4:
							result = "数据非法，签名有误";
							break;
						}
					} else {
						// An empty result carries no code to map.
						result = "未知错误！";
					}
					Toast.makeText(getApplication(), result, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

}
