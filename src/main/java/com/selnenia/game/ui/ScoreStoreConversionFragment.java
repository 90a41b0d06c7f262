/*
 * Shows a paged list of gifts bought with points and handles redeeming them. Pages are fetched by
 * GetDataImpl in a background task, appended to conversions on the UI thread and shown by
 * ScoreStoreAdapter; the next page is requested when the list comes to rest with its last row
 * visible. A loading footer stays attached while the total is a multiple of 8. An active row's
 * button checks network and login, then opens the address form for type 1 gifts or redeems others
 * directly, showing the returned code in a reused dialog or an error in a toast.
 */
package com.selnenia.game.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.game.R;
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.entity.ConversionGift;
import com.selnenia.game.util.DialogUtil;
import com.selnenia.game.util.DimensionUtil;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.ImageCache;
import com.selnenia.game.util.Logger;
import com.selnenia.game.util.NetworkImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScoreStoreConversionFragment extends BaseFragment {
	private static final String TAG = "ScoreStoreConversionFragment";
	
	private Context ctx;
	private ListView lv_conversion;
	private ScoreStoreAdapter ss_adapter;
	private List<ConversionGift> conversions;
	private View lv_footer_loadding;
	/**
	 * Next page to request; starts at 1 and is advanced after every fetch that came back, so a
	 * failed page is asked for again.
	 */
	private int page = 1;
	/**
	 * Built on the first successful virtual redemption and reused after that; only its code text
	 * changes between uses.
	 */
	private Dialog gift_dialog;

	private AdapterView.OnItemClickListener mlv_onitemOnclickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			ConversionGift conversion = null;
			// the loading footer sits past the last item
			if (position < conversions.size()) {
				conversion = conversions.get(position);
			}

			if (conversion!=null) {
				Intent conversion_intent = new Intent(ctx,
						ConversionDetailActivity.class);
				conversion_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				conversion_intent.putExtra("conversion", conversion);
				startActivity(conversion_intent);
				getActivity().overridePendingTransition(R.anim.act_in, R.anim.act_out);
			}
		}
	};

	/**
	 * isInbottom is set by onScroll when the last visible row is the last row, footer included; a
	 * page is loaded only when scrolling then stops, and the flag is cleared so one stop loads one
	 * page.
	 */
	private AbsListView.OnScrollListener myScrollLisenner = new AbsListView.OnScrollListener() {

		private boolean isInbottom = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (isInbottom) {// 当前处于底部并且目前静止
					loadDataByPage();
					isInbottom = !isInbottom;
				}
				break;

			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			 // e.g. first row 3, 5 rows shown, 8 rows in total: 3 + 5 = 8, so the list is at its
			 // end.
			 if ((firstVisibleItem + visibleItemCount) == totalItemCount)
            {
            	isInbottom = true;
           }

		}
	};

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity().getApplication();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		// content, loading and iv_loading are fields inherited from BaseFragment; the footer is
		// inflated here but attached only once the first page suggests there may be more.
		View view = inflater.inflate(R.layout.ttw_home_scorestore_list_hot, null);
		 content = view.findViewById(R.id.content);
	        loading = view.findViewById(R.id.loading);
	        iv_loading = view.findViewById(R.id.iv_loadding);
		lv_conversion = (ListView) view.findViewById(R.id.lv_scorestore);
		lv_conversion.setOnScrollListener(myScrollLisenner);// 滚动加载设置
		// 加入底部加载动画端
		lv_footer_loadding = inflater.inflate(
				R.layout.xy_lv_footer_loadding, null);

		
		return view;

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The spinner shown here is removed when the first result creates the adapter, whether or
		// not that fetch brought data.
		showloadding();
		loadDataByPage();
	}

	public void loadDataByPage() {
		new AsyncTask<Void, Void, List<ConversionGift>>() {

			@Override
			protected List<ConversionGift> doInBackground(Void... params) {
				List<ConversionGift> temp = GetDataImpl.getInstance(ctx)
						.getConversionGiftsByPage(page);
				// A null result leaves conversions unchanged, so a footer already attached stays
				// and the next stop at the bottom asks for the same page.
				if (temp != null) {
					page++;
				}
				return temp;
			}

			@Override
			protected void onPostExecute(List<ConversionGift> temp) {
				// The adapter reads conversions, so it is only changed here, on the UI thread.
				if (conversions == null) {
					conversions = new ArrayList<ConversionGift>();
				}
				if (temp != null) {
					for (int i = 0; i < temp.size(); i++) {
						conversions.add(temp.get(i));
					}
				}
				if (ss_adapter == null) {
					dismissloadding();
					ss_adapter = new ScoreStoreAdapter(ctx);
					lv_conversion.setAdapter(ss_adapter);
					lv_conversion.setOnItemClickListener(mlv_onitemOnclickListener);
					// A full first page, a multiple of 8 items, suggests more exist, so the
					// loading footer is shown; an empty list does not.
					if ((!(conversions == null)) && conversions.size() > 0 && conversions.size() % 8 == 0) {
						// e.g. a first page of 8 gifts gives 8 % 8 == 0, so the footer is added; a
						// first page of 5 leaves it off.
						lv_conversion.addFooterView(lv_footer_loadding);

					}
				} else {
					ss_adapter.notifyDataSetChanged();
					// A total that is not a multiple of 8, or an empty page, means the last page came
					// back short, so the footer is removed and no more pages are shown as pending.
					if ((!(conversions == null)) && (conversions.size() % 8 != 0 || temp != null && temp.isEmpty())) {
						// e.g. 8 shown and a page of 5 arrives: 13 % 8 != 0, footer removed; a
						// page of 8 gives 16 and it stays until an empty page arrives.
						lv_conversion.removeFooterView(lv_footer_loadding);

					}
				}
			}

		}.execute();
	}
	

	
	

	// scorestore listview的Adapter
	private class ScoreStoreAdapter extends BaseAdapter {
		
		
		private LayoutInflater inflater;
		private SimpleDateFormat sdf;

		public ScoreStoreAdapter(Context ctx) {
			super();
			this.inflater = LayoutInflater.from(ctx);
			this.sdf = new SimpleDateFormat("yyyy.MM.dd");
		}

		@Override
		public int getCount() {
			// conversions is created by the first result, so the count is 0 until then.
			return conversions == null ? 0 : conversions.size();
		}

		@Override
		public Object getItem(int position) {
			return conversions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through ViewHold, so every view in the row is rewritten below to
			// leave nothing from a previous item showing.
			final ConversionGift conversion = conversions.get(position);
			
			Logger.msg(TAG, "积分兑换");
			
			if (convertView == null) {
			    ViewHold vh = new ViewHold();
				convertView = inflater.inflate(
						R.layout.ttw_jifen_conversion_item, null);
				vh.iv_game_icon = (ImageView) convertView
						.findViewById(R.id.iv_game_icon);
				vh.tv_game_name = (TextView) convertView
						.findViewById(R.id.tv_game_name);
				vh.tv_jifen = (TextView) convertView.findViewById(R.id.tv_jifen);
				vh.tv_in = (TextView) convertView.findViewById(R.id.tv_in);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
								
				convertView.setTag(vh);
			}
			
			 final ViewHold vh = (ViewHold) convertView.getTag();
			 
			 long current_time = System.currentTimeMillis();
			 // endtile is compared with currentTimeMillis and formatted through Date, so it is
			 // read as milliseconds since the epoch; the check runs at each bind, so a row turns
			 // expired on its next redraw after that time.
			 if (current_time > conversion.endtile) {
				 vh.tv_in.setBackgroundResource(R.drawable.ttw_gray1);
				 vh.tv_in.setText("已过期");
				 // a recycled row may still carry the listener of an active item
				 vh.tv_in.setOnClickListener(null);
			 } else {
				 vh.tv_in.setBackgroundResource(R.drawable.ttw_orange1);
				 vh.tv_in.setText("兑换物品");	
				 
				 // The listener captures this row's conversion, so each bind replaces it with one
				 // for the item now shown.
				 vh.tv_in.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {

							if (!NetworkImpl.isNetWorkConneted(ctx)) {
								Toast.makeText(ctx, "网络连接错误，请检查当前网络状态！",
										Toast.LENGTH_SHORT).show();
							} else if (!UserInfoService.isLogin) {
								Toast.makeText(ctx, "请先登录！", Toast.LENGTH_SHORT).show();
							}
							
							else if (conversion.type==1) {
								// Type 1 opens the address submit screen with only the gift id;
								// every other type is redeemed directly through
								// conversion_virtual.
								Intent intent_conversion = new Intent(ctx,
										ConversionAddressSubmitActivity.class);
								intent_conversion.putExtra("conversionItem_id",
										conversion.id);
								intent_conversion.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent_conversion);
								getActivity().overridePendingTransition(R.anim.act_in, R.anim.act_out);
							} else {
								// 虚拟礼品
								conversion_virtual(conversion.id);
							}
						}
					});			
			 }
			
			  vh.tv_game_name.setText(conversion.title);
				vh.tv_jifen.setText(conversion.number+"");
				vh.tv_time.setText(sdf.format(new Date(conversion.endtile)));
			
				// The tag records which icon URL the row wants now; the network callback sets the
				// bitmap only if the tag still matches, so a recycled row does not get an earlier
				// item's image, while LoadImageBefore sets its bitmap without that check.
				vh.iv_game_icon.setTag(conversion.ico);
				ImageCache.getBitmap(conversion.ico, ctx,
						new ImageCache.ImageCallBack() {
							
							@Override
							public void LoadImageFromIntenet(Bitmap bm) {
								if(conversion.ico.equals(vh.iv_game_icon.getTag().toString())){
									vh.iv_game_icon.setImageBitmap(bm);
								}
						
							}
							
							@Override
							public void LoadImageBefore(Bitmap bm) {
								vh.iv_game_icon.setImageBitmap(bm);
								
							}
						});	
			return convertView;

		}
	}

	private void conversion_virtual(final int conversion_id) {
		// The progress dialog shown here is dismissed first thing in onPostExecute, on success and
		// failure alike.
		DialogUtil.showDialog(getActivity(), "正在兑换", true);
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				// The request sends the gift id, the logged-in user's name and the current time in
				// milliseconds.
				return GetDataImpl.getInstance(ctx).conversionGift_virtual(
						conversion_id, UserInfoService.userinfo.username,
						System.currentTimeMillis());
			}

			@Override
			protected void onPostExecute(String result) {
				DialogUtil.dismissDialog();
				// A result containing SUCCESS carries the gift code, shown with that marker
				// removed, e.g. SUCCESSAB12 shows AB12.
				if (result.contains("SUCCESS")) {
					
					// new 一个dialog
					if (gift_dialog == null) {
						gift_dialog = new Dialog(getActivity(),R.style.customDialog);
						View gift_view = getActivity().getLayoutInflater().inflate(R.layout.ttw_mainload_gamegift_dialog, null);
						final TextView tv_code = (TextView) gift_view.findViewById(R.id.tv_gamegift_code);
						
						// The dialog content is fixed at 265 dp wide and wraps its height.
						android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(DimensionUtil.dip2px(ctx, 265), ViewGroup.LayoutParams.WRAP_CONTENT);
						gift_view.findViewById(R.id.tv_dialog_close).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (gift_dialog!=null && gift_dialog.isShowing()) {
									gift_dialog.dismiss();
								}
							}
						});
						
						gift_view.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
							
							@SuppressWarnings("deprecation")
							@Override
							public void onClick(View v) {
								android.text.ClipboardManager cmb = (ClipboardManager)ctx.
										getSystemService(Context.CLIPBOARD_SERVICE);
								// tv_code belongs to the one reused dialog, so the copy button
								// copies the code set most recently.
								cmb.setText(tv_code.getText().toString());
								
								Toast.makeText(ctx, "复制成功！请粘贴到指定地方", Toast.LENGTH_SHORT).show();
							}
						});
						gift_dialog.setContentView(gift_view 
							                		,lp);
					}
					((TextView) gift_dialog.findViewById(R.id.tv_gamegift_code)).setText(result.replace("SUCCESS", ""));
					gift_dialog.show();
				} else {
					if (!TextUtils.isEmpty(result)) {
						// Any other result is read as a numeric code: 1 to 4 become messages, any
						// other number is shown as its digits, and an empty result becomes a
						// generic error.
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
						default:
							break;
						}
					} else {
						result = "未知错误！";
					}
					
					Toast.makeText(ctx, result, Toast.LENGTH_SHORT).show();

				}
			}
		}.execute();
	}

	/**
	 * Row views looked up once when a row is inflated and kept in its tag for reuse.
	 */
	static class ViewHold {
		ImageView iv_game_icon;
		TextView tv_game_name;
		TextView tv_jifen;
		TextView tv_time;
		TextView tv_in;				
 }

}
