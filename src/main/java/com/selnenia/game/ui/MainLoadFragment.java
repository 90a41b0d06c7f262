/*
 * Builds one of two pages for a fragment, picked by an argument in initView: a game gift list, or
 * a table of three game lists. Each page inflates its layout and shows a loading view. It then
 * fetches its data on an AsyncTask through GetDataImpl, and onPostExecute hides the loading view
 * and binds adapters. On the gift page, each row's button carries tags (gift infoid, title, code
 * container) that gamegiftOnclickListener reads to copy, take or claim a gift code, showing the
 * result in the row and in a dialog. Tapping a row opens a detail activity for its infoid.
 */
package com.selnenia.game.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.game.R;
import com.selnenia.game.adapter.MainloadFragmentAdapter;
import com.selnenia.game.adapter.MainloadTableStartOringAdapter;
import com.selnenia.game.adapter.MainloadTableStarttedAdapter;
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.entity.GameGiftInfo;
import com.selnenia.game.entity.GameGiftItem;
import com.selnenia.game.entity.GameMainload;
import com.selnenia.game.util.DimensionUtil;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.ImageCache;
import com.selnenia.game.util.Logger;
import com.selnenia.game.util.NetworkImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 开服|礼包的主页面
 */
public class MainLoadFragment extends BaseFragment implements OnClickListener {
	protected static final String TAG = "MainLoadFragment";
	private ScrollView sv_content;
	private ListView lv_start;
	private ListView lv_startting;
	private ListView lv_started;
	private ListView lv_gamegift;
	
	private MainloadTableStartOringAdapter startAdapter;
	private MainloadTableStartOringAdapter starttingAdapter;
	private MainloadTableStarttedAdapter starttedAdapter;
	private GameGiftListAdapter giftAdapter;
	

	/**
	 * Filled on the worker thread by mainLoad's task and read in its onPostExecute; keys d1, d2
	 * and d3 each feed one of the three table lists.
	 */
	private Map<String, List<GameMainload>> map_games;

	// 用于保存领取过的游戏礼包序列号
	private SharedPreferences sp_gamecode;

	/**
	 * Application context set in initView before either page is built; the gift adapter, click
	 * handlers, toasts and data calls all rely on it being set.
	 */
	private Context ctx;

	/**
	 * Gift rows fetched by loadDataForgift; GameGiftListAdapter keeps this same list reference, so
	 * onResume's refresh redraws from it.
	 */
	private List<GameGiftItem> gis;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Builds the table page: three lists, each with its own header, all filled from one background
	 * fetch.
	 */
	private View mainLoad(final LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.ttw_mainload_table, null);
		sv_content = (ScrollView) view.findViewById(R.id.sv_content);
		lv_start = (ListView) view.findViewById(R.id.lv_start_mainload);
		lv_startting = (ListView) view.findViewById(R.id.lv_startting_mainload);
		lv_started = (ListView) view.findViewById(R.id.lv_startted_mainload);
		
		
		
		View view_header1 = inflater.inflate(R.layout.ttw_mainloadtable_lv_header1, null);
		View view_header2 = inflater.inflate(R.layout.ttw_mainloadtable_lv_header2, null);
		View view_header3 = inflater.inflate(R.layout.ttw_mainloadtable_lv_header3, null);
		lv_start.addHeaderView(view_header1);
		lv_startting.addHeaderView(view_header2);
		lv_started.addHeaderView(view_header3);
		
		// content, loading and iv_loading are pointed at views of this layout before the loading
		// indicator is shown, so the indicator toggled belongs to this page.
		content=view.findViewById(R.id.content);
		loading=view.findViewById(R.id.loading);
		iv_loading=view.findViewById(R.id.iv_loadding);
		
		showloadding();

		AsyncTask<Void, Void, Void> asy = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the main thread; the views are only touched afterwards in
				// onPostExecute.
				map_games = GetDataImpl.getInstance(getActivity()).getGameMainloads();
				System.out.println("开服表=================" + String.valueOf(map_games));

				return null;
			}

			protected void onPostExecute(Void result) {

				super.onPostExecute(result);
				dismissloadding();
				// A null map leaves every list without an adapter, while a missing key hides just
				// that one list with GONE.
				if (map_games != null) {
					if (map_games.get("d1") != null) {
						startAdapter = new MainloadTableStartOringAdapter(inflater, getActivity(), map_games.get("d1"));
						lv_start.setAdapter(startAdapter);
						// Called after setAdapter because it measures rows through the list's
						// adapter; the lists sit inside a ScrollView, so each is sized to show all
						// its rows at once.
						setListViewHeight(lv_start);
					} else {
						lv_start.setVisibility(View.GONE);
					}
					if (map_games.get("d2") != null) {
						starttingAdapter = new MainloadTableStartOringAdapter(inflater, getActivity(),
								map_games.get("d2"));
						lv_startting.setAdapter(starttingAdapter);
						setListViewHeight(lv_startting);
					} else {
						lv_startting.setVisibility(View.GONE);
					}
					if (map_games.get("d3") != null) {
						starttedAdapter = new MainloadTableStarttedAdapter(inflater, getActivity(), map_games.get("d3"));
						lv_started.setAdapter(starttedAdapter);
						setListViewHeight(lv_started);
					} else {
						lv_started.setVisibility(View.GONE);
					}
				}
					// Returning false leaves the touch unconsumed, so the ScrollView still scrolls
					// normally; this is set whether or not the fetch succeeded.
					sv_content.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
			};

		};
		asy.execute();

		return view;
	}

	/**
	 * Builds the gift page; its list gets a spacer header, and loading starts at once.
	 */
	private View gameGift(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.ttw_mainload_gamegift, null);
		lv_gamegift = (ListView) view.findViewById(R.id.lv_gamegift);
		content=view.findViewById(R.id.content);
		loading=view.findViewById(R.id.loading);
		iv_loading=view.findViewById(R.id.iv_loadding);
		
		
		// A 4dp blank header; it carries no ViewHold tag, which is why the item click handler
		// returns early on a null tag.
		View view_header = new View(getActivity());
		view_header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DimensionUtil.dip2px(getActivity(), 4)));
		lv_gamegift.addHeaderView(view_header);
		
		loadDataForgift();
		return view;
	}

	/** 加载游戏礼包数据的方法 */
	private void loadDataForgift() {
		showloadding();
		AsyncTask<Void, Void, Void> asy = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Stays empty when no user is logged in, and the empty name is still sent to
				// getGameGiftItems.
				String username = "";
				if (UserInfoService.isLogin) {
					username = UserInfoService.userinfo.username;
				}
				gis = GetDataImpl.getInstance(ctx).getGameGiftItems(username);
				
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				dismissloadding();
				// A null result leaves the list without an adapter and without a click listener.
				if(gis!=null){
					System.out.println("游戏礼包的===========gis"+String.valueOf(gis));
					giftAdapter = new GameGiftListAdapter(gis);
					lv_gamegift.setAdapter(giftAdapter);
					lv_gamegift.setOnItemClickListener(onitemclickListener);
				}
			}
		};
		asy.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-runs getView for visible rows so their labels and codes are rebound from gis when the
		// page returns.
		if (giftAdapter != null) {
			giftAdapter.notifyDataSetChanged();
		}
	}
	
	private OnItemClickListener onitemclickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterview, View view, int position, long row) {
			// Network state is checked before reading the row, so offline taps only show a toast.
			if (!NetworkImpl.isNetWorkConneted(ctx)) {
				Toast.makeText(ctx, "网络链接错误！请检查当前网络状态！", Toast.LENGTH_SHORT).show();
			} else {
				// The row view's tag is the ViewHold set in getView. Its ll_code_show tag is the
				// Integer infoid, and 0 means no gift detail was found. The spacer header has no tag
				// and opens nothing.
				GameGiftListAdapter.ViewHold vh = (GameGiftListAdapter.ViewHold) view.getTag();
				if (vh == null) {
					return;
				}
				int infoid = (Integer) vh.ll_code_show.getTag();
				if(infoid==0){ //没有查询到礼包详情的默认ID号为0
					Toast.makeText(ctx, "抱歉！该游戏正在维护", Toast.LENGTH_SHORT).show();
				}else{
					 // ctx is the application context, so FLAG_ACTIVITY_NEW_TASK is added;
					 // starting an activity from a non-Activity context requires it. The
					 // transition is then set on the hosting activity.
					 Intent intent_gamegift=new Intent(ctx, GamegiftDetailActivity.class);
					 intent_gamegift.putExtra("infoid", String.valueOf(infoid));
					 intent_gamegift.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent_gamegift);
					getActivity().overridePendingTransition(R.anim.act_in, R.anim.act_out);
				}
			}
		};
		
	};
	

	/**
	 * No view id is handled here, so every click reaches default and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
	
	

	/**
	 * 游戏礼包的点击事件
	 */
	private OnClickListener gamegiftOnclickListener = new OnClickListener() {
		// Shared by both dialog branches; each close button dismisses whichever dialog was created
		// most recently.
		private Dialog gift_dialog = null;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The button's tag is the row's ll_code_show. That layout's default tag holds the
			// Integer infoid, and its R.string.app_name tag holds the title; getView sets all
			// three.
			case R.id.tv_copy_code:
				if (!UserInfoService.isLogin) {
					Toast.makeText(ctx, "请先登录！", Toast.LENGTH_SHORT).show();
				} else {
					final TextView tv = (TextView) v;
					final LinearLayout ll_code = (LinearLayout) v.getTag();
					final int infoid = (Integer) ll_code.getTag();
					final String tag = (String) ll_code.getTag(R.string.app_name);
					final TextView tv_gift_code = (TextView) ll_code.findViewById(R.id.tv_gift_code);
					final TextView tv_gamegift_code = (TextView) ll_code.findViewById(R.id.tv_gamegift_code);
					// The button label selects the action: "复制序列号" copies the shown code, "淘号"
					// takes a spare code, "领取" claims one. The copy case breaks here, skipping the
					// network check below.
					if (tv.getText().equals("复制序列号")) {
						ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(tv_gift_code.getText().toString());
						Toast.makeText(ctx, "复制成功！请粘贴到指定地方", Toast.LENGTH_SHORT).show();
						break;
					}else if(tv.getText().equals("淘号")){
						
						// Takes a spare code for this infoid; the reply is kept in giftcode for
						// onPostExecute.
						AsyncTask<String, Void, Void> asy=new AsyncTask<String, Void, Void>() {
							
							String giftcode;
							@Override
							protected Void doInBackground(String... params) {
								String infoid=params[0];
								 if(infoid!=null){
									 giftcode = GetDataImpl.getInstance(ctx).amoyGiftByinfoid(infoid);
								 }
								return null;
							}
							protected void onPostExecute(Void result) {
								// On success the row shows the code, and the button label becomes
								// "复制序列号", so the next tap copies instead of fetching again. A
								// null reply only shows a toast.
								if(giftcode!=null){
									ll_code.setVisibility(View.VISIBLE);
									tv_gift_code.setText(giftcode);
									tv_gamegift_code.setText("已领取");
									gift_dialog=new Dialog(getActivity(), R.style.customDialog);
									View gift_view=getActivity().getLayoutInflater().inflate(R.layout.ttw_mainload_gamegift_dialog, null);
									final TextView tv_code=(TextView) gift_view.findViewById(R.id.tv_gamegift_code);
									TextView tv_title=(TextView) gift_view.findViewById(R.id.tv_title);
									tv_title.setText("淘取成功");
									tv_code.setText(giftcode);
									// Dialog content is 265dp wide converted to pixels, with its
									// height wrapping the content.
									ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DimensionUtil.dip2px(getActivity(), 265), ViewGroup.LayoutParams.WRAP_CONTENT);
									gift_view.findViewById(R.id.tv_dialog_close).setOnClickListener(new OnClickListener() {
										public void onClick(View view) {
											if (gift_dialog != null && gift_dialog.isShowing()) {
												gift_dialog.dismiss();
											}
										}
									});
									gift_view.findViewById(R.id.tv_copy).setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											ClipboardManager cmb = (ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
											cmb.setText(tv_code.getText().toString());
											Toast.makeText(ctx, "复制成功！请粘贴到指定地方", Toast.LENGTH_SHORT).show();
										}
									});
									gift_dialog.setContentView(gift_view, lp);
									tv.setText("复制序列号");
									gift_dialog.show();
								}else{
									Toast.makeText(ctx, "服务器繁忙！请稍候再试！", Toast.LENGTH_SHORT).show();
								}
								
							}
						};
						asy.execute(String.valueOf(infoid));
						
						
						
					}
					// This check guards only the claim branch; a "淘号" tap has already started its
					// task before reaching here.
					if (!NetworkImpl.isNetWorkConneted(ctx)) {
						Toast.makeText(getActivity(), "网络链接错误！请检查当前网络状态！", Toast.LENGTH_SHORT).show();
					} else {
					if (tv.getText().equals("领取")) {
						AsyncTask<String, Void, Void> asy = new AsyncTask<String, Void, Void>() {
							GameGiftInfo gf;
							@Override
							protected Void doInBackground(String... params) {
								String infoid = params[0];
								
									if(infoid!=null){
										// The claim is made with the logged-in user's name, which
										// the login check at the top of this case requires.
										gf = GetDataImpl.getInstance(ctx).querygiftBYname(infoid, UserInfoService.userinfo.username);
									}else{
										return null;
									}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// msg equal to "1" means the user had already claimed this gift.
								// Any other non-null msg is a fresh claim. In both cases the
								// returned code is shown. A null reply means no code was given.
								if(gf!=null&&gf.msg!=null){
									ll_code.setVisibility(View.VISIBLE);
									tv_gift_code.setText(gf.code);
									tv_gamegift_code.setText("已领取");
									
									gift_dialog=new Dialog(getActivity(), R.style.customDialog);
									View gift_view=getActivity().getLayoutInflater().inflate(R.layout.ttw_mainload_gamegift_dialog, null);
									final TextView tv_code=(TextView) gift_view.findViewById(R.id.tv_gamegift_code);
									final TextView tv_title=(TextView) gift_view.findViewById(R.id.tv_title);
									
									if(gf.msg.equals("1")){
										tv_title.setText("你已领取过礼包");
									}else{
										tv_title.setText("领取成功");
									}
									tv_code.setText(gf.code);
									ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DimensionUtil.dip2px(getActivity(), 265), ViewGroup.LayoutParams.WRAP_CONTENT);
									gift_view.findViewById(R.id.tv_dialog_close).setOnClickListener(new OnClickListener() {
										public void onClick(View view) {
											if (gift_dialog != null && gift_dialog.isShowing()) {
												gift_dialog.dismiss();
											}
										}
									});
									gift_view.findViewById(R.id.tv_copy).setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											ClipboardManager cmb = (ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
											cmb.setText(tv_code.getText().toString());
											Toast.makeText(ctx, "复制成功！请粘贴到指定地方", Toast.LENGTH_SHORT).show();
										}
									});
									gift_dialog.setContentView(gift_view, lp);
									tv.setText("复制序列号");
									gift_dialog.show();
								}else{
									Toast.makeText(ctx, "服务器繁忙！请稍候再试！", Toast.LENGTH_SHORT).show();
								}
							}
						};
						asy.execute(String.valueOf(infoid));
					}
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/** 游戏礼包的listview的适配器 */
	private class GameGiftListAdapter extends BaseAdapter {

		/**
		 * Same list object as gis, passed in by loadDataForgift.
		 */
		private List<GameGiftItem> objs = null;

		private LayoutInflater inflater;

		/**
		 * 带参数的构造方法
		 * 
		 * @param obj
		 *            适配器内容的集合
		 */
		public GameGiftListAdapter(List<GameGiftItem> obj) {
			objs = obj;
			inflater = (LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return objs.size();
		}

		public Object getItem(int position) {
			return objs.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one gift row. The usercode, label and visibility are set in every branch, so a
		 * recycled row keeps none of the previous item's state.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ttw_mainload_gamegift_item, null);
				final ViewHold vh = new ViewHold();
				vh.iv_game_icon = (ImageView) convertView.findViewById(R.id.iv_game_icon);
				vh.tv_game_name = (TextView) convertView.findViewById(R.id.tv_game_name);
				vh.tv_gift_detail = (TextView) convertView.findViewById(R.id.tv_gift_detail);
				vh.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
				vh.tv_copy_code = (TextView) convertView.findViewById(R.id.tv_copy_code);
				vh.tv_gamegift_code = (TextView) convertView.findViewById(R.id.tv_gamegift_code);
				vh.ll_code_show = (LinearLayout) convertView.findViewById(R.id.ll_code_show);
				convertView.setTag(vh);
			}
			// Works for both fresh and recycled rows, since a new row stores its holder as the tag
			// just above.
			final ViewHold vh = (ViewHold) convertView.getTag();
			// 查询用户是否已经领取过序列号，如果有，那么显示序列号，不显示领取按钮
			if (!objs.get(position).usercode.equals("0")) {
				vh.tv_gamegift_code.setText("已领取");
				vh.tv_copy_code.setText("复制序列号");
				vh.ll_code_show.setVisibility(View.VISIBLE);
				TextView tv_gift_code = (TextView) vh.ll_code_show.findViewById(R.id.tv_gift_code);
				tv_gift_code.setText(String.valueOf(objs.get(position).usercode));

			} else {
				vh.tv_gamegift_code.setText("剩余礼包数量：");
				// With no claimable gifts left (total 0), the button offers "淘号" instead of "领取",
				// and no remaining count is shown.
				if (objs.get(position).total == 0) {
					vh.tv_copy_code.setText("淘号");
					vh.ll_code_show.setVisibility(View.GONE);
				} else {
					vh.tv_copy_code.setText("领取");
					vh.ll_code_show.setVisibility(View.VISIBLE);
					TextView tv_gift_code = (TextView) vh.ll_code_show.findViewById(R.id.tv_gift_code);
					tv_gift_code.setText(String.valueOf(objs.get(position).total));
				}

			}
			vh.tv_game_name.setText("《" + objs.get(position).title + "》");
			vh.tv_gift_detail.setText(objs.get(position).content);
			// 礼包开始时间类型转换
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // 设置时间格式
					// Logs the raw starttime value next to the Date built from it.
					Logger.msg(TAG, new Date(objs.get(position).starttime) + " 时间戳：" + objs.get(position).starttime);
					try {
						// starttime is treated as seconds and multiplied by 1000L into
						// milliseconds in long arithmetic; for example, 1500 becomes 1,500,000. If
						// formatting throws, the field is cleared.
						vh.tv_start_time.setText(sdf.format(new Date(objs.get(position).starttime*1000L)));
					} catch (Exception e) {
						e.printStackTrace();
						vh.tv_start_time.setText("");
					}
			
			 // LoadImageBefore sets its bitmap unconditionally, while LoadImageFromIntenet ignores
			 // a null bitmap, so a failed download keeps whatever icon is already shown.
			 ImageCache.getBitmap(objs.get(position).game_image, ctx, new ImageCache.ImageCallBack() {
							@Override
							public void LoadImageFromIntenet(Bitmap bm) {
								if(bm!=null){
								vh.iv_game_icon.setImageBitmap(bm);
								}
							}
							@Override
							public void LoadImageBefore(Bitmap bm) {
								vh.iv_game_icon.setImageBitmap(bm);
							}
						});
			// These tags are read by both click handlers: the infoid (0 when no detail exists) and
			// the title go on ll_code_show, and ll_code_show goes on the button.
			vh.ll_code_show.setTag(objs.get(position).infoid);
			vh.ll_code_show.setTag(R.string.app_name, objs.get(position).title);
			vh.tv_copy_code.setTag(vh.ll_code_show);
			// One shared listener serves every row; it tells rows apart only through the tags set
			// above.
			vh.tv_copy_code.setOnClickListener(gamegiftOnclickListener);
			return convertView;
		}

		/**
		 * Holds a row's child views, stored as the row's tag so reused rows skip findViewById and
		 * the item click can reach ll_code_show.
		 */
		class ViewHold {
			ImageView iv_game_icon;
			TextView tv_game_name;
			TextView tv_gift_detail;
			TextView tv_start_time;
			
			TextView tv_gamegift_code;
			TextView tv_copy_code;
			LinearLayout ll_code_show;
		}
	}

	/**
	 * 在已知每个listview的item的高度和给定的listview的item数目以及分割线的高度的情况下计算listview的高度
	 */
	public void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter != null) {
			int totalHeight = 0;
			int len = adapter.getCount();
			for (int i = 0; i < len; i++) {
				View listItem = adapter.getView(i, null, listView);
				listItem.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Dividers are counted one fewer than the item count, since they fall between rows.
			params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	/**
	 * 将领取过的游戏礼包存储
	 * 
	 * @param gift_name
	 *            对应的礼包名
	 * @param gift_code
	 *            对应的礼包名所对应的序列号
	 */
	public void putString(String gift_name, String gift_code) {
		// Saved codes are keyed by gift name in sp_gamecode, and commit writes them synchronously.
		Editor editor = sp_gamecode.edit();
		editor.putString(gift_name, gift_code);
		editor.commit();
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		// The adapter passes the page index under FRAGMENT_MARK: 0 builds the gift page, 1 builds
		// the table page.
		int position = getArguments().getInt(MainloadFragmentAdapter.FRAGMENT_MARK);
		
		View view=null;
		// ctx and sp_gamecode are set before either page is built, because both builders and their
		// tasks use them.
		ctx=getActivity().getApplicationContext();
		sp_gamecode = ctx.getSharedPreferences(getString(R.string.gift_name), Context.MODE_PRIVATE);
		
		// Any index other than 0 or 1 returns a null view.
		switch (position) {
		case 0:
			view = gameGift(inflater);
			break;
		case 1:
			view = mainLoad(inflater);
			break;
		}
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
	}

}
