/*
 * Builds one tab of a game home screen, picking the recommended, online or single-player column
 * from the fragment's FRAGMENT_MARK argument. Each column inflates its layout, fetches the first
 * page of GameItem rows on an AsyncTask and, in onPostExecute, adds a loading footer if needed,
 * sets a MyListAdapter and wires click and scroll listeners. LvOnScrollListener loads later pages
 * when the list stops at its bottom, sharing the page and isInLast fields with the first fetch.
 * The recommended column also shows a header ViewPager of banner images with indicator dots,
 * rotated every five seconds by a scheduled executor that posts to a Handler until onDestroyView
 * shuts it down.
 */
package com.selnenia.game.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selnenia.game.R;
import com.selnenia.game.adapter.HomeFragmentAdapter;
import com.selnenia.game.adapter.MyListAdapter;
import com.selnenia.game.entity.GameItem;
import com.selnenia.game.entity.ImgNav;
import com.selnenia.game.myui.MyNoFocusListView;
import com.selnenia.game.util.DimensionUtil;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.ImageCache;
import com.selnenia.game.util.Logger;
import com.selnenia.game.util.NetworkImpl;
import com.selnenia.game.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends BaseFragment {

	private ImgPageAdapter nav_pageradapter;

	@ViewInject(R.id.lv_recommand)
	private MyNoFocusListView lv_recommend;

	private ListView lv_online;

	private ListView lv_single;

	private View lv_footer_loadding;

	private List<ImgNav> imgNavs;

	private List<ImageView> imgs;

	private MyListAdapter mla_recomand;

	private MyListAdapter mla_online;

	private MyListAdapter mla_single;

	private List<GameItem> gi_recommands;

	private List<GameItem> gi_onlines;

	private List<GameItem> gi_singles;

	private Context ctx;

	/**
	 * Message code that SwitchPic sends and the handler matches to advance the banner pager.
	 */
	private static final int NAV_CUT = 10;

	/**
	 * preIndex is the dot currently drawn as focused and nextIndex the page the timer moves to
	 * next; onPageSelected sets both, so a manual swipe makes the rotation continue from the
	 * swiped page.
	 */
	private int preIndex=0;
	private int nextIndex=0;
	private ScheduledFuture scheduledFuture;
	private ScheduledExecutorService ses;
	
	/**
	 * Next page number to request, starting at 1; every fetch increments it on the background
	 * thread after the request returns.
	 */
	private int page=1;
	// 栏目：0 推荐，1 单机，2 网游
	private int lanmu;
	
	/**
	 * Once true, no more pages are requested; it is set by a short first page or by a later page
	 * that is empty, null or not a multiple of 8.
	 */
	private boolean isInLast=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Inflates the banner pager layout separately and adds it as the list's header view before any
	 * adapter is set, so list position 0 is the banner and game rows start at position 1.
	 */
	private View recommend(LayoutInflater inflater) {
		
		View view = inflater.inflate(R.layout.ttw_home_recommand,null);
		ViewUtils.inject(view);
		 
		View view_vp=inflater.inflate(R.layout.ttw_home_recommand_vp, null);
		ll_content_spot = (LinearLayout) view_vp
				.findViewById(R.id.ll_content_spot);
		lv_recommend = (MyNoFocusListView) view.findViewById(R.id.lv_recommand);
		vp_nav_img = (ViewPager) view_vp.findViewById(R.id.vp_nav_img);
		content = view.findViewById(R.id.content);
		loading = view.findViewById(R.id.loading);
		iv_loading = view.findViewById(R.id.iv_loadding);
		lv_recommend.addHeaderView(view_vp);
		lv_footer_loadding=inflater.inflate(R.layout.xy_lv_footer_loadding, null);
		
		initData_recommand();
		return view;
	}

	/**
	 * Same flow as online: show the loading view, fetch page 1 for this column, then build the
	 * list in onPostExecute on the UI thread.
	 */
	private View single(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.ttw_home_single, null);
		content = view.findViewById(R.id.content);
		loading = view.findViewById(R.id.loading);
		iv_loading = view.findViewById(R.id.iv_loadding);
		lv_single = (ListView) view.findViewById(R.id.lv_single);
		lv_footer_loadding=inflater.inflate(R.layout.xy_lv_footer_loadding, null);

		showloadding();
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				gi_singles =  GetDataImpl.getInstance(ctx).getGameItems(lanmu,page);
				page++;
				return null;
			}

			protected void onPostExecute(Void result) {
				dismissloadding();
				// A full first page (8 or more items) means more may follow, so the loading footer
				// is added before the adapter is set. A shorter first page is the last one.
				if (gi_singles!=null&&gi_singles.size()>=8) {
					lv_single.addFooterView(lv_footer_loadding);
				}else {
					isInLast=true;
				}
				mla_single = new MyListAdapter(gi_singles, ctx);
				lv_single.setAdapter(mla_single);
				
				lv_single.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						onitemclick(position,gi_singles,false);
					}
				});
				
				super.onPostExecute(result);
				// The scroll listener gets the first-page list and adapter, which it uses to tag
				// visible rows and to append later pages.
				lv_single.setOnScrollListener(new LvOnScrollListener(mla_single,lv_single,gi_singles,false));
			};
		}.execute();


		return view;
	}

	private View online(LayoutInflater inflater) {

		View view = inflater.inflate(R.layout.ttw_home_online, null);
		
		lv_online = (ListView) view.findViewById(R.id.lv_online);
		content = view.findViewById(R.id.content);
		loading = view.findViewById(R.id.loading);
		iv_loading = view.findViewById(R.id.iv_loadding);
		lv_footer_loadding=inflater.inflate(R.layout.xy_lv_footer_loadding, null);
		showloadding();

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				gi_onlines =  GetDataImpl.getInstance(ctx).getGameItems(lanmu,page);
				page++;
				return null;
			}

			protected void onPostExecute(Void result) {
				dismissloadding();
				
				// A full first page (8 or more items) means more may follow, so the loading footer
				// is added before the adapter is set. A shorter first page is the last one.
				if (gi_onlines!=null&&gi_onlines.size()>=8) {
					lv_online.addFooterView(lv_footer_loadding);
				}else {
					isInLast=true;
				}
				
				mla_online = new MyListAdapter(gi_onlines, ctx);

				lv_online.setAdapter(mla_online);
				lv_online.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						onitemclick(position,gi_onlines,false);
					}
				});

				super.onPostExecute(result);
				lv_online.setOnScrollListener(new LvOnScrollListener(mla_online,lv_online,gi_onlines,false));
			};
		}.execute();


		return view;
	}
	
	
	@Override
	public void onClick(View v) {

	}

	/**
	 * Shared by all three columns; it marks rows as openable or downloadable when scrolling stops
	 * and fetches the next page when the stop happens at the bottom.
	 */
	private class LvOnScrollListener implements AbsListView.OnScrollListener{

		/**
		 * Updated on every onScroll call and read only when scrolling goes idle.
		 */
		private boolean isScrollOnBottom=false;
		
		private MyListAdapter mla;
		
		private ListView lv;
		private List<GameItem> gis;
		private boolean isRecommand;
		
		/**
		 * @param mla 数据适配器
		 * @param lv ListView对象
		 * @param gis 数据
		 * @param isRecommand 是否为推荐列表；推荐列表带有一个 HeaderView，取子 View 时索引需要偏移 1
		 */
		public LvOnScrollListener(MyListAdapter mla,ListView lv,List<GameItem> gis,boolean isRecommand) {
			this.mla=mla;
			this.lv=lv;
			this.gis=gis;
			this.isRecommand=isRecommand;
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			// While the list flings or is dragged, the adapter is told it is scrolling; on idle it
			// is told to stop, and visible rows are refreshed.
			switch (scrollState) {
			case SCROLL_STATE_FLING:
				if (mla!=null) {
					mla.setIsScroll(true);
				}
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				if (mla!=null) {
					mla.setIsScroll(true);
				}
				break;

			case SCROLL_STATE_IDLE:
				
				if (mla!=null) {
					mla.setIsScroll(false);
				}

				// For each visible child, the matching GameItem is looked up by absolute position
				// and its download label is tagged "open" if the package in baoming is installed,
				// otherwise "download".
				int startindex = lv.getFirstVisiblePosition();
				int count = lv.getChildCount();

				for (int i = 0; i < count; i++) {
					int currentpostion = startindex + i;
					try {
						GameItem gi = gis.get(currentpostion);
						View viewchildren;
						if (isRecommand) {
							viewchildren = lv.getChildAt(i+1);
						}else{
							viewchildren = lv.getChildAt(i);
						}
						TextView tv_download = (TextView) viewchildren.findViewById(R.id.tv_download);
						if (Util.isInstall(ctx, gi.baoming)) {
							tv_download.setTag(R.string.iv_open,"open");
						}else {
							tv_download.setTag(R.string.iv_open,"download");
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}catch(IndexOutOfBoundsException e){
						e.printStackTrace();
					}
				}
				
				// Only a stop at the very bottom triggers a load, and only while isInLast is
				// false, so a finished column never requests again.
				if (isScrollOnBottom&&!isInLast) {
					
					
					new AsyncTask<Void, Void, Void>() {
						
						@Override
						protected Void doInBackground(Void... params) {
							
							// The column decides which field receives the new page; each branch
							// applies the same end-of-data rule to its own list.
							switch (lanmu) {
							case 0:
								
								gi_recommands =  GetDataImpl.getInstance(ctx).getGameItems(lanmu,page);
								
								 if (gi_recommands!=null) {
								 	// The server returns pages of 8 items, so a page that is not a
								 	// multiple of 8 is taken as the last one. For example, 8 items
								 	// keeps paging on, while 5 items sets isInLast and removes the
								 	// footer. An empty page or a null result also ends paging.
								 	isInLast=gi_recommands.isEmpty()||gi_recommands.size()%8!=0;
								}else {
									isInLast=true;
								}
								 
								break;
							case 2:

								gi_onlines =  GetDataImpl.getInstance(ctx).getGameItems(lanmu,page);
								 if (gi_onlines!=null) {
									isInLast=gi_onlines.isEmpty()||gi_onlines.size()%8!=0;
								}else {
									isInLast=true;
								}
								 
								
								break;
							case 1:
								
								gi_singles =  GetDataImpl.getInstance(ctx).getGameItems(lanmu,page);
								
								 if (gi_singles!=null) {
								 	isInLast=gi_singles.isEmpty()||gi_singles.size()%8!=0;
								}else {
									isInLast=true;
								}
								 
								
								break;
							default:
								break;
							}
							// The page counter advances even when the fetch returned null, which
							// also sets isInLast.
							page++;
							
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							
							
							// Runs on the UI thread: the footer is removed when the last page
							// arrived, then the new page is appended through the column's adapter.
							switch (lanmu) {
							case 0:
								if (isInLast) {
									lv_recommend.removeFooterView(lv_footer_loadding);
								}
								// appendList receives only the newly fetched page. The list passed to
								// the scroll listener and the click handler stays the reference
								// captured when the listener was created.
								mla_recomand.appendList(gi_recommands);
								break;
							case 2:
								if (isInLast) {
									lv_online.removeFooterView(lv_footer_loadding);
								}
								mla_online.appendList(gi_onlines);
								break;
							case 1:
								if (isInLast) {
									lv_single.removeFooterView(lv_footer_loadding);
								}
								mla_single.appendList(gi_singles);
								break;
							default:
								break;
							}
							
						}
						
					}.execute();
				}

				break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			Logger.msg(TAG, "firstVisibleItem:"+firstVisibleItem+"visibleItemCount:"+visibleItemCount+"  totalItemCount:"+totalItemCount);
			// Counts include header and footer; for example first 3, visible 6, total 9 gives
			// true, while first 2, visible 6, total 9 gives false.
			isScrollOnBottom=(firstVisibleItem+visibleItemCount==totalItemCount);
		}
	}
	
	private LinearLayout ll_content_spot;

	private ViewPager vp_nav_img;

	private List<View> views;
	
	
	/**
	 * Fetches the banner list and the first recommended page in one background task, then builds
	 * the dots, banner images, list and rotation timer in onPostExecute.
	 */
	private void initData_recommand() {
		showloadding();
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				
				ImgNav[] imgnavs= GetDataImpl.getInstance(ctx).getHomeRecommandNav();

				// Each banner bitmap is loaded in turn; if loading throws, the item is still added
				// with whatever bm it already held.
				if (imgnavs != null) {
					imgNavs = new ArrayList<ImgNav>();
					for (int i = 0; i < imgnavs.length; i++) {
						ImgNav img = imgnavs[i];
						
						try {
							img.bm = ImageCache.getBitmap(img.imageurl,ctx);

						} catch (Exception e) {
							e.printStackTrace();
						}
						imgNavs.add(img);
					}

					// Clears the fetched array entries after they are copied into imgNavs, logging
					// each image URL from the copy.
					for (int i = 0; i < imgnavs.length; i++) {
						imgnavs[i] = null;
						Logger.msg(TAG, " url:"
								+ imgNavs.get(i).imageurl);
					}
				} else {
					// With no banner data, four placeholder items using the default big image are
					// shown instead, so the pager and dots are never empty.
					imgNavs = new ArrayList<ImgNav>();
					for (int i = 0; i < 4; i++) {
						ImgNav img = new ImgNav();
						img.bm = BitmapFactory.decodeResource(getResources(),
								R.drawable.ttw_defalut_big);
					imgNavs.add(img);
					}
				}

				// The first list page is fetched in the same task, so the list and banner appear
				// together.
				gi_recommands =  GetDataImpl.getInstance(ctx).getGameItems(lanmu,page);
				page++;
				
				return null;
			}

			protected void onPostExecute(Void result) {
				
				dismissloadding();
				// One dot per banner, 8dp wide with a 6dp left margin, the first one focused; an
				// existing views list is reused and appended to.
				if (views == null) {
					views = new ArrayList<View>();
				}
				for (int i = 0; i < imgNavs.size(); i++) {
					View view = new View(ctx);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							DimensionUtil.dip2px(ctx, 8),
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.leftMargin = DimensionUtil.dip2px(ctx, 6);
					view.setLayoutParams(lp);
					view.setBackgroundResource(i==0?R.drawable.ttw_nav_focus:R.drawable.ttw_nav_normal);
					ll_content_spot.addView(view);
					views.add(view);
				}

				// Each banner ImageView carries its gameid as the tag, which the click handler in
				// ImgPageAdapter reads back.
				imgs = new ArrayList<ImageView>();

				for (int i = 0; i < imgNavs.size(); i++) {
					ImageView iv = new ImageView(ctx);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setImageBitmap(imgNavs.get(i).bm);
					iv.setTag(imgNavs.get(i).gameid);
					imgs.add(iv);
				}

				Logger.msg(TAG,
						"get Imageviews Num:___>" + imgs.size());

				nav_pageradapter = new ImgPageAdapter();
				vp_nav_img.setAdapter(nav_pageradapter);
				mypageListener = new MyPagerListener();
				vp_nav_img.setOnPageChangeListener(mypageListener);

				
				// The loading footer is only added when the first page is full (8 or more items),
				// because a shorter first page already is the last, and paging ends there. It is
				// added before setAdapter, which older ListView versions require.
				if (gi_recommands!=null&&gi_recommands.size()>=8) {
					lv_recommend.addFooterView(lv_footer_loadding);
				}else {
					isInLast=true;
				}
				mla_recomand = new MyListAdapter(gi_recommands, ctx);

				lv_recommend.setAdapter(mla_recomand);
				
				lv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						onitemclick(position,gi_recommands,true);
					}
				});
				
				lv_recommend.setOnScrollListener(new LvOnScrollListener(mla_recomand,lv_recommend,gi_recommands,true));

				// Rotation starts only after the pager has its adapter, so SwitchPic's first tick
				// five seconds later has pages to move to.
				changePic();

			};
			
		}.execute();


	}
	/**
	 * Builds a layout animation where each child slides in from 100 of its widths to the right and
	 * one height above, over 200 ms, with each child starting half a duration after the previous.
	 */
	private LayoutAnimationController getListAnim(){
		AnimationSet set = new AnimationSet(true);
		
		Animation animation ;
		animation = new TranslateAnimation(
			     Animation.RELATIVE_TO_SELF, +100.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			     Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
			     );
			   animation.setDuration(200);
			   set.addAnimation(animation);
			   LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
			   controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
			   
			   return controller;  
	}
	
	/**
	 * Opens the detail screen for a tapped row, or shows a toast when offline or when the item's
	 * gameid is 0; index errors from a tap on the footer or header are caught and ignored.
	 */
	private void onitemclick(int position,List<GameItem> gis,boolean isRecommand){
		if (!NetworkImpl.isNetWorkConneted(ctx)) {
			Toast.makeText(ctx,
					"网络连接错误，请检查网络连接状态！"
					, Toast.LENGTH_SHORT)
					.show();
		}else {
			
			try {
			
				GameItem gi  = null;
				
			 
				switch (lanmu) {
				case 0:
					// 推荐列表的第 0 项是 HeaderView
					gi=(GameItem) mla_recomand.getItem(position-1);
					System.out.println("gi========================="+gi);
					break;
				case 1:
					gi=(GameItem) mla_single.getItem(position);
					break;
				case 2:
					gi=(GameItem) mla_online.getItem(position);
					break;

				default:
					break;
				}
			
			
			Logger.msg(TAG, gi.gameid+"____");
			// A gameid of 0 is treated as a game under maintenance, and no screen is opened.
			if (gi.gameid==0) {
				Toast.makeText(ctx, "抱歉！该游戏正在维护", Toast.LENGTH_SHORT).show();
			}
			else {
				Logger.msg(TAG, "onitemclick:"
						);
				Intent intent_detail = new Intent(ctx,
						GameDetailActivity.class);
				intent_detail.putExtra(
						"gamedetail_gameid",
						gi.gameid + "");
				// ctx is the application context, and starting an activity from a non-activity
				// context needs FLAG_ACTIVITY_NEW_TASK.
				intent_detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent_detail);
				getActivity().overridePendingTransition(R.anim.act_in, R.anim.act_out);
			}

		} catch (ArrayIndexOutOfBoundsException e1) {
			e1.printStackTrace();
		} catch (IndexOutOfBoundsException e1) {
			e1.printStackTrace();
		}
		}
		
	}

	


	private MyPagerListener mypageListener;

	private class MyPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Focuses the new dot, then clears the one recorded in preIndex.
			views.get(position).setBackgroundResource(
					R.drawable.ttw_nav_focus);
			views.get(preIndex).setBackgroundResource(
					R.drawable.ttw_nav_normal);
			preIndex = position;
			nextIndex=position;
		}

	}
	
	/**
	 * Serves the prebuilt banner ImageViews; getCount is 0 until imgs is built, so the pager stays
	 * empty before the data arrives.
	 */
	private class ImgPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgs == null ? 0 : imgs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imgs.get(position));

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the same ImageView object it adds, which is why isViewFromObject compares by
			// identity.
			ImageView iv = imgs.get(position);

			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!NetworkImpl.isNetWorkConneted(ctx)) {
						Toast.makeText(ctx,
								"网络连接错误，请检查网络连接状态！"
								, Toast.LENGTH_SHORT)
								.show();
					} else {
						// The tag is the gameid set when the ImageView was built; "0" opens
						// nothing, matching the maintenance rule for list items.
						String gameid=v.getTag().toString();

						if (!gameid.equals("0")) {
							Intent intent_detail = new Intent(ctx,
									GameDetailActivity.class);
							intent_detail.putExtra(
									"gamedetail_gameid",gameid
									);
							intent_detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ctx.startActivity(intent_detail);
						}
					
					}

				}

			});
			container.addView(iv, 0);

			return iv;
		}

	}
	
	/**
	 * Runs on the executor thread, so it only computes the next index and leaves the page change
	 * to the handler; with 4 banners, index 3 wraps to 0.
	 */
	private class SwitchPic implements Runnable{

		@Override
		public void run() {

			nextIndex=nextIndex==imgNavs.size()-1?0:nextIndex+1;
			handler.sendEmptyMessage(NAV_CUT);
		}
		
	}
	
	protected static final String TAG = "HomeFragment";
	/**
	 * Created with no Looper argument, so messages run on the thread that created the fragment,
	 * where setCurrentItem can touch the pager.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NAV_CUT:
				vp_nav_img.setCurrentItem(nextIndex);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Starts one timer thread that runs SwitchPic five seconds after start and then five seconds
	 * after each run ends; onDestroyView shuts this executor down.
	 */
	public void changePic(){
		ses = Executors. newSingleThreadScheduledExecutor();  
		 this.scheduledFuture=ses.scheduleWithFixedDelay(new SwitchPic(), 5, 5, TimeUnit.SECONDS);
	}
	
	@Override
	protected View initView(LayoutInflater inflater) {
		View view=null;
		ctx=getActivity().getApplicationContext();
		// Tab position and lanmu differ for two tabs: position 1 is the online column (lanmu 2)
		// and position 2 is the single-player column (lanmu 1).
		int position=getArguments().getInt(HomeFragmentAdapter.FRAGMENT_MARK);
		switch (position) {
		case 0:
			lanmu=0;
			view=recommend(inflater);
			break;
		case 1:
			lanmu=2;
			view=online(inflater);
			break;
		case 2:
			lanmu=1;
			view=single(inflater);
			break;

		default:
			break;
		}
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The banner rotation belongs to this view; a new view starts its own in changePic.
		if (ses != null) {
			ses.shutdown();
		}
	}
	
}
