/*
 * Lists conversion tasks page by page and opens ScoreStoreDetailActivity for the one tapped.
 * loadDataByPage fetches the current page in the background, appends it to the shared conversions
 * list and advances page. On the UI thread it then builds the adapter after the first fetch, or
 * refreshes it after later ones. A list footer is shown or removed depending on whether the item
 * count is a multiple of 8. Both the row button and a row click pass the chosen task as the
 * "conversion" extra.
 */
package com.selnenia.game.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.game.R;
import com.selnenia.game.entity.ConversionTask;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.Logger;
import com.selnenia.game.util.NetworkImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 积分体系下载任务
 */
public class ScoreStoreFragment extends BaseFragment {
	private static final String TAG = "ScoreStoreFragment";
	/**
	 * This is the application context; it is used for toasts, inflation, data access and the
	 * detail intents, which also set FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context ctx;
	private ListView lv_scorestore;
	private View lv_footer_loadding;
	/**
	 * This is the next page to request. It starts at 1 and is bumped after every fetch, even one
	 * that returned null.
	 */
	private int page = 1;
	/**
	 * The list is filled from doInBackground and read by the adapter on the UI thread. It only
	 * grows; nothing removes items.
	 */
	private List<ConversionTask> conversions;//积分转换任务类
	private ScoreStoreAdapter score_store_adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity().getApplicationContext();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
		
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.ttw_home_scorestore_list_hot, null);
		content = view.findViewById(R.id.content);
		loading = view.findViewById(R.id.loading);
		iv_loading = view.findViewById(R.id.iv_loadding);
		lv_scorestore = (ListView) view.findViewById(R.id.lv_scorestore);
		// The footer is inflated once and reused, so addFooterView and removeFooterView always
		// refer to the same view.
		lv_footer_loadding = inflater.inflate(R.layout.xy_lv_footer_loadding, null);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		showloadding();
		loadDataByPage();
	}
	
	public void loadDataByPage(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				if (conversions == null) {
					conversions = new ArrayList<>();
				}
				// A null page adds nothing, but page still advances below, so that page number is
				// not requested again.
				List<ConversionTask> temp = GetDataImpl.getInstance(ctx).getConversionTaskByPage(page);
				if (temp != null) {
					for (int i = 0; i < temp.size(); i++) {
						conversions.add(temp.get(i));
					}
				}
				page++;
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				if (conversions != null && conversions.size() > 0) {
					// Here page equals 2 only right after the first fetch (page 1, then
					// incremented), so the adapter and click listener are set up once.
					if (page == 2) {
						dismissloadding();
						score_store_adapter = new ScoreStoreAdapter(ctx);
						lv_scorestore.setAdapter(score_store_adapter);
						lv_scorestore.setOnItemClickListener(ScoreStoreOnItemOnclickListener);
						// With 8 or 16 items the footer is added; with 5 it is not.
						if (conversions != null && conversions.size() % 8 == 0) {
							lv_scorestore.addFooterView(lv_footer_loadding);
						}
					}else {
						score_store_adapter.notifyDataSetChanged();
						// On later loads a count such as 16 keeps the footer and 19 removes it.
						if (conversions != null && conversions.size() % 8 != 0) {
							lv_scorestore.removeFooterView(lv_footer_loadding);
						}
					}
				}else {
					// If nothing has loaded, the spinner is hidden and no adapter is set, so the
					// list stays empty.
					dismissloadding();
				}
				
			}
		}.execute();
		
	}
	
	private class ScoreStoreAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private SimpleDateFormat sdf  ;
		public ScoreStoreAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
			sdf = new SimpleDateFormat("yyyy.MM.dd");
		}

		@Override
		public int getCount() {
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
			// Rows read straight from the shared list, so getCount and notifyDataSetChanged must
			// follow every append.
			final ConversionTask conversion = conversions.get(position);
			final ViewHold vh;
			Logger.msg(TAG, "任务活动中心");
			if (convertView == null) {
				vh = new ViewHold();
				// The holder is stored as the tag, so recycled rows skip the findViewById calls.
				convertView = inflater.inflate(R.layout.ttw_jifen_item, null);
				vh.tv_game_name = (TextView) convertView.findViewById(R.id.tv_game_name);
				vh.tv_get_jifeng = (TextView) convertView.findViewById(R.id.tv_get_jifeng);
				vh.tv_in = (TextView) convertView.findViewById(R.id.tv_in);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(vh);
			}else {
				vh = (ViewHold) convertView.getTag();
			}
			long current_time = System.currentTimeMillis();
			// A task counts as expired once the current time in milliseconds passes endtile; the
			// start time is not checked.
			if (current_time > conversion.endtile) {//时间已经过期
				vh.tv_in.setBackgroundResource(R.drawable.ttw_gray1);
				vh.tv_in.setText("已过期");
				// a recycled row may still carry the listener of an active task
				vh.tv_in.setOnClickListener(null);
			}else {//可以参加
				vh.tv_in.setBackgroundResource(R.drawable.ttw_orange1);
				vh.tv_in.setText("参加活动");
				// A new listener is made on each bind and captures this row's task, so a recycled
				// row never opens the previous task.
				vh.tv_in.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!NetworkImpl.isNetWorkConneted(ctx)) {
							Toast.makeText(ctx, "网络连接错误，请检查当前网络状态！", Toast.LENGTH_SHORT).show();
						}else {
							Intent conversion_intent = new Intent(ctx,ScoreStoreDetailActivity.class);
							conversion_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							conversion_intent.putExtra("conversion", conversion);
							startActivity(conversion_intent);
							getActivity().overridePendingTransition(R.anim.act_in,R.anim.act_out);
						}
					}
				});
				
			}
			vh.tv_game_name.setText(conversion.title);
			vh.tv_get_jifeng.setText(new StringBuilder().append((conversion.jifen)).toString());
			// Start and end are shown as yyyy.MM.dd dates joined by "--".
			vh.tv_time.setText(new StringBuilder().append((sdf.format(new Date(conversion.startTime)))).append("--").append((sdf.format(new Date(conversion.endtile)))).toString());
			return convertView;
		}
		
	}
	
	private AdapterView.OnItemClickListener ScoreStoreOnItemOnclickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Logger.msg(TAG, "lv_item被点击了");
				// position counts from the top of the list, so this lookup assumes the ListView
				// has no header view; the loading footer sits past the last item.
				ConversionTask conversion = position < conversions.size() ? conversions.get(position) : null;
			if (conversion != null) {//去积分体系详情
				// Unlike the row button, a row click opens the detail screen without checking the
				// network or whether the task has expired.
				Intent conversion_intent = new Intent(ctx,ScoreStoreDetailActivity.class);
				conversion_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				conversion_intent.putExtra("conversion", conversion);
				startActivity(conversion_intent);
				getActivity().overridePendingTransition(R.anim.act_in,R.anim.act_out);
			}
		}
		
	};
	
	
	static class ViewHold{
		ImageView iv_game_icon;
		TextView tv_game_name;
		TextView tv_get_jifeng;
		TextView tv_time;
		TextView tv_in;
	}
	
	
}
