package com.selnenia.game.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.sample.download.DownloadInfo;
import com.lidroid.xutils.sample.download.DownloadManager;
import com.lidroid.xutils.sample.download.DownloadService;
import com.selnenia.game.R;
import com.selnenia.game.entity.Download;
import com.selnenia.game.entity.GameDetail;
import com.selnenia.game.util.DimensionUtil;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.ImageCache;
import com.selnenia.game.util.Logger;
import com.selnenia.game.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏详情界面
 */
public class GameDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int UI_EFFECT_lAST = 11;

	private static final int UI_EFFECT = 10;

	protected static final String TAG = "GameDetailActivity";

	private TextView tv_game_name1;
	
	private TextView tv_download_tip;

	private TextView tv_size;

	private TextView tv_versions;

	private TextView tv_language;

	private TextView tv_download_count;

	private ImageView iv_down;

	private TextView tv_game_introduce;

	private GridView gv_pic;// 展示详情图标

	private HorizontalScrollView hsv;// 水平布局

	private List<Bitmap> img_bitmap;// 展示图片集合

	private ImageAdapter mAdapter;// 图片适配器

	private TextView tv_act_introduce;

	private RelativeLayout rl_game_introduce;// 游戏介绍RL

	private RelativeLayout rl_download;

	private ImageView iv_game_icon;

	private GameDetail gd;// 游戏总信息

	private int setheight;// 要设置的高

	private int height;// 收缩或展开后高

	private boolean isExpanded = false;//表示是展开状态，请按 true

	private Thread slider;// the expand or collapse run under way, if any

	private ProgressBar progressBar1;

	private static final int UI_DOWNLOAD_PROGRASS = 12;//更新ui信息-下载进度

	/**
	 * Receives messages from the slider threads and download progress, and applies them to views
	 * on the main thread.
	 */
	private Handler handler = new Handler() {

		private RelativeLayout.LayoutParams lp;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_EFFECT:
				lp = (RelativeLayout.LayoutParams) tv_game_introduce.getLayoutParams();
				lp.height = setheight;
				tv_game_introduce.setLayoutParams(lp);
				tv_game_introduce.setMaxLines(Integer.MAX_VALUE);// the layout's maxLines only starts it at four lines; from here the height alone limits the text
				break;
			case UI_EFFECT_lAST:
				if(isExpanded){
					iv_down.setBackgroundResource(R.drawable.ttw_game_detail_down_arrow);
				}else{
					iv_down.setBackgroundResource(R.drawable.ttw_game_detail_up_arrow);
				}
				// isExpanded is toggled only here, at the end of an expand or collapse run, so the arrow
				// and the state always change together.
				isExpanded = !isExpanded;
				break;
			case UI_DOWNLOAD_PROGRASS:
				Download download = (Download) msg.obj;
				Logger.msg(TAG, "current_size:"+download.current_size+"      total_size:"+download.total_size);
				// While paused the label reads "继续", which the rl_download click handler treats as
				// a resume request. Otherwise it shows completion as a whole percentage.
				tv_download_tip.setText(download.isPause?"继续":(int)((download.current_size/download.total_size)*100.0F)+"%");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ttw_game_detail);
		//注册广播 接收信息 下载完毕
		IntentFilter filter = new IntentFilter("com.game.ui.recerver_download.action");
		// This registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver_download , filter);
		((TextView) findViewById(R.id.tv_game_name)).setText("游戏详情");
		// 初始化实例
		downloadManager = DownloadService.getDownloadManager(this);
		content = findViewById(R.id.content);
		loading = findViewById(R.id.loading);
		iv_loading = findViewById(R.id.iv_loadding);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		findViewById(R.id.iv_back_icon).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_game_name))
				.setOnClickListener(this);
		rl_game_introduce = (RelativeLayout) findViewById(R.id.rl_game_introduce);

		// 获取其他界面传过来的要显示的游戏的gameid
		String gameid = getIntent().getStringExtra("gamedetail_gameid");

		// Without a game id there is nothing to load, so the screen closes at once.
		if (TextUtils.isEmpty(gameid)) {
			finish();// 获取出错 关闭Activity
		} else {
			showloadding();
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// The list is filled with four placeholders before the adapter exists. getView
					// indexes positions 0 to 3 and needs them present.
					img_bitmap = new ArrayList<Bitmap>();
					gd = GetDataImpl.getInstance(GameDetailActivity.this)
							.getGameDetail(gameid);
					// 初始化4张截图
					for (int i = 0; i < 4; i++) {
						img_bitmap.add(BitmapFactory.decodeResource(
							getResources(), R.drawable.ttw_defalut_big));
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					dismissloadding();
					// If fetching the detail fails, the views stay unbound. The rl_download branch
					// of onClick checks gd for null for this reason. A screen already destroyed binds
					// nothing, so it attaches no progress callback that onDestroy would not release.
					if(gd!=null && !destroyed){
						initUIAndListener();
					}
				}
			}.execute();
		}
	}

	private DownloadManager downloadManager;
	private DownloadManager.ManagerCallBack attachedCallBack;// the download callback that holds this screen's progress callback
	private boolean destroyed;// set in onDestroy; isDestroyed() needs API 17
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//初始化 下载后的UI
		initDownloadUI();
	}
	
	/**
	 * Maps the DownloadManager state for this game's url onto the download label. The click
	 * handler reads that label back.
	 */
	private void initDownloadUI(){
		// gd is set in the background before initUIAndListener binds the views.
		if(gd!=null && tv_download_tip!=null){
			DownloadInfo downloadInfo = downloadManager.getDownloadInfo(gd.androidurl);
			if(downloadInfo!=null){
				HttpHandler.State state = downloadInfo.getState();
				switch (state) {
				case WAITING:
				case STARTED:
				case LOADING:
					tv_download_tip.setText("暂停");
					break;
				case FAILURE:
					tv_download_tip.setText("重试");
					break;
				case CANCELLED://取消就是暂停
					tv_download_tip.setText("继续");
					break;
				case SUCCESS:
					tv_download_tip.setText("安装");
					break;
				default:
					break;
				}
				HttpHandler<File> handler = downloadInfo.getHandler();
				Logger.msg(TAG, "handler  is  null?"+(handler==null));
				if(handler!=null){
					RequestCallBack<File> callBack = handler.getRequestCallBack();
					// A progress callback is attached only when none is set yet, so repeated calls
					// from onStop, the receiver and clicks do not stack callbacks. onDestroy releases
					// it, so a reopened screen attaches its own.
					if(callBack instanceof DownloadManager.ManagerCallBack){
						DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack)callBack;
						if(managerCallBack.getBaseCallBack()==null){
							managerCallBack.setBaseCallBack(new RequestCallBack<File>() {
								@Override
								public void onSuccess(ResponseInfo<File> responseInfo) {
								}
								@Override
								public void onFailure(HttpException error, String msg) {
								}
								@Override
								public void onLoading(long total, long current, boolean isUploading) {
									super.onLoading(total, current, isUploading);
									// The long sizes are cast to int for the ProgressBar.
									progressBar1.setMax((int)total);
									progressBar1.setProgress((int)current);
									Logger.msg(TAG, "正在下载..."+total+"    "+current);
								}
							});
							attachedCallBack = managerCallBack;
						}
					}
				}
			}else{
				// Without a download record, an installed package name means the label offers to
				// open the game instead of downloading it.
				tv_download_tip.setText(Util.isInstall(this , gd.baoming)?"打开":"下载");
			}
			
		}
	}

	@Override
	protected void initUI() {
	}
	
	private BroadcastReceiver receiver_download = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.msg(TAG, "下载完成广播到来了...");
			initDownloadUI();
		}
	};

	@Override
	protected void initData() {
	}

	private void initUIAndListener() {
		gv_pic = (GridView) findViewById(R.id.gv_pics);
		iv_down = (ImageView) findViewById(R.id.iv_down);
		hsv = (HorizontalScrollView) findViewById(R.id.hs_game_detail_pic);
		tv_game_introduce = (TextView) findViewById(R.id.tv_game_introduce);
		iv_game_icon = (ImageView) findViewById(R.id.iv_game_icon);
		tv_game_name1 = (TextView) findViewById(R.id.tv_game_name1);
		tv_size = (TextView) findViewById(R.id.tv_size);
		tv_versions = (TextView) findViewById(R.id.tv_versions);
		tv_language = (TextView) findViewById(R.id.tv_language);
		tv_download_count = (TextView) findViewById(R.id.tv_download_count);
		tv_download_tip = (TextView) findViewById(R.id.tv_download_tip);

		rl_download = (RelativeLayout) findViewById(R.id.rl_download);
		rl_download.setOnClickListener(this);
		
		initDownloadUI();

		tv_game_introduce.setOnClickListener(this);
		ImageCache.getBitmap(gd.image, this, new ImageCache.ImageCallBack() {
			@Override
			public void LoadImageFromIntenet(Bitmap bm) {
				if (bm != null) {
					iv_game_icon.setImageBitmap(bm);
				}
			}
			@Override
			public void LoadImageBefore(Bitmap bm) {
				iv_game_icon.setImageBitmap(bm);
			}
		});
		tv_game_name1.setText(gd.name);
		tv_download_count.setText("下载：" + gd.count + "次");
		tv_size.setText("大小：" + gd.size);
		tv_versions.setText("版本：" + gd.versions);

		Logger.msg(TAG, gd.description + "");
		if (TextUtils.isEmpty(gd.description)) {
			rl_game_introduce.setVisibility(View.GONE);
		} else {
			rl_game_introduce.setVisibility(View.VISIBLE);
			tv_game_introduce.setText(gd.description);
		}
		tv_language.setText("类型：" + gd.type + " ");

		hsv.setHorizontalScrollBarEnabled(false);// 是否可见状态
		iv_down.setOnClickListener(this);
		// 设置展示详情图片
		mAdapter = new ImageAdapter();
		gv_pic.setAdapter(mAdapter);
		// The grid is one row of four fixed-width columns inside the horizontal scroll view. Its
		// width is count times (column width plus the 10 px spacing). At a density of 2 that is 4
		// × (216 + 10) = 904 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mAdapter.getCount()
						* (DimensionUtil.dip2px(this, 108) + 10),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		gv_pic.setLayoutParams(params);
		gv_pic.setColumnWidth(DimensionUtil.dip2px(this, 108));// 设置每列宽度
		gv_pic.setHorizontalSpacing(10);// 间隔
		gv_pic.setStretchMode(GridView.NO_STRETCH);
		// Setting the column count to the item count keeps all images on a single row.
		gv_pic.setNumColumns(mAdapter.getCount());

		new AsyncTask<Void, Void, Void>() {
			private List<Bitmap> shots = new ArrayList<Bitmap>();// img_bitmap, which getView reads, changes only on the main thread
			@Override
			protected Void doInBackground(Void... params) {
				String jietu = "";
				for (int i = 0; i < 4; i++) {
					switch (i) {
					case 0:
						jietu = gd.jietu1;
						break;
					case 1:
						jietu = gd.jietu2;
						break;
					case 2:
						jietu = gd.jietu3;
						break;
					case 3:
						jietu = gd.jietu4;
						break;
					default:
						break;
					}
					try {
						// onPostExecute inserts the fetched screenshots before the four
						// placeholders rather than replacing them. Afterwards the list is [s1, s2,
						// s3, s4, d, d, d, d], and the adapter only reads positions 0 to 3, so only
						// the fetched images are shown.
						shots.add(i, ImageCache.getBitmap(jietu,
								GameDetailActivity.this));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				img_bitmap.addAll(0, shots);
				mAdapter.notifyDataSetChanged();

				// 点击gv跳转到详细图
				gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						
						Intent intent_img_detial = new Intent(
								GameDetailActivity.this,
								ImageDialogActivity.class);
						intent_img_detial.putExtra("position", position);
						intent_img_detial.putExtra("jietu1", gd.jietu1);
						intent_img_detial.putExtra("jietu2", gd.jietu2);
						intent_img_detial.putExtra("jietu3", gd.jietu3);
						intent_img_detial.putExtra("jietu4", gd.jietu4);
						startActivity(intent_img_detial);
					}
				});
			}
		}.execute();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_icon:
		case R.id.tv_game_name:
			finish();
			overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
			break;
		case R.id.iv_down:
		case R.id.tv_game_introduce:
			sliderOrUp();
			if(v.getId()==R.id.tv_game_introduce){
				Logger.msg(TAG, "被点击了：tv_game_introduce");
			}
			break;
		case R.id.rl_download:
			if(gd==null){
				break;
			}
			//下载
			String tipText = tv_download_tip.getText().toString();
			// "暂停" is matched with contains while the other labels use equals.
			if(tipText.contains("暂停")){
				tv_download_tip.setText("继续");
				try {
					downloadManager.stopDownload(downloadManager.getDownloadInfo(gd.androidurl));
				} catch (DbException e) {
					e.printStackTrace();
				}
			}else if(tipText.equals("下载")){
				if(TextUtils.isEmpty(gd.androidurl)){
					System.out.println("下载"+gd.androidurl);
					Toast.makeText(this, "服务器繁忙！请稍后再试！", Toast.LENGTH_SHORT).show();
					break;
				}
				String gameid = getIntent().getStringExtra("gamedetail_gameid");
				try {
					
					// The gameid extra must parse as an integer. Integer.valueOf throws
					// NumberFormatException otherwise, and only DbException is caught here.
					downloadManager.addNewDownload(Integer.valueOf(gameid),gd.androidurl, gd.name, MyApplication.apkdownload_path+gd.name+".apk", 
							true, true, gd.image, gd.baoming , null);
				} catch (DbException e) {
					e.printStackTrace();
				}
				initDownloadUI();
			}else if(tipText.equals("继续")){
				try {
					downloadManager.resumeDownload(downloadManager.getDownloadInfo(gd.androidurl), null);
					// initDownloadUI below overwrites this label from the real download state
					// whenever a DownloadInfo exists for the url.
					tv_download_tip.setText("完成");
				} catch (DbException e) {
					e.printStackTrace();
				}
				initDownloadUI();
			}else if(tipText.equals("安装")){
				DownloadInfo downloadInfo = downloadManager.getDownloadInfo(gd.androidurl);
				if(downloadInfo==null){// AppInstallReceiver removed it once the game was installed
					initDownloadUI();
					break;
				}
				Intent intent_install = new Intent();
				intent_install.setAction(Intent.ACTION_VIEW);
				// The installer opens the file the download record saved, which another screen may
				// have named otherwise (the gift screen names it after the gift).
				File file = new File(downloadInfo.fileSavePath);
				intent_install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				startActivity(intent_install);
			}else if(tipText.equals("打开")){
				// This branch is reached only when the label is "打开", which initDownloadUI sets
				// only when Util.isInstall reports the package present. It may have been removed since.
				Intent intent = getPackageManager().getLaunchIntentForPackage(gd.baoming);
				if(intent!=null){
					startActivity(intent);
				}
			}else if(tipText.equals("重试")){
				try {
					downloadManager.resumeDownload(downloadManager.getDownloadInfo(gd.androidurl) , null);
				} catch (DbException e) {
					e.printStackTrace();
				}
				initDownloadUI();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 控制收缩或展开
	 */
	private void sliderOrUp() {
		// A tap during a run is ignored: isExpanded changes only when that run ends.
		if (slider != null && slider.isAlive()) {
			return;
		}
		// The full text height is line height times line count. For example, 30 px lines over 10
		// lines give 300.
		height = tv_game_introduce.getLineHeight()
				* tv_game_introduce.getLineCount();
		if (isExpanded) {// 如果展开了
			upSlider();// 收缩
		} else {// 反之
			downSlider();// 展开
		}
	}

	/**
	 * 展开详情->铺满屏幕
	 */
	private void downSlider() {
		slider = new Thread() {
			@Override
			public void run() {
				// Expanding starts from the collapsed four-line height and grows 4 px per step,
				// one step per div. With 30 px lines and height 300, the remaining space is 180,
				// so there are 45 steps from 120 up toward 300.
				setheight = tv_game_introduce.getLineHeight() * 4;
				int resta_space = height
						- tv_game_introduce.getLineHeight() * 4;
				int div = 4;// 剩余高度/施放时间-你可以自由调节这个数值
				for (int i = 0; i < resta_space / div; i++) {
					setheight += 4;
					// The final step posts UI_EFFECT_lAST instead of UI_EFFECT. That flips the
					// arrow and isExpanded, but the height set on this step is not applied. If the
					// remaining space is under 4 px the loop never runs, and isExpanded stays unchanged.
					if (i == resta_space / div - 1) {
						handler.sendEmptyMessage(UI_EFFECT_lAST);
						break;
					} else {
						// The worker thread only changes setheight and posts messages. The
						// TextView itself is resized on the main thread by the handler.
						handler.sendEmptyMessage(UI_EFFECT);
					}
					try {
						sleep(1);// /控制动画播放的速度
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		};
		slider.start();
	}

	/**
	 * 收缩详情->4行
	 */
	private void upSlider() {
		slider = new Thread() {
			@Override
			public void run() {
				// Collapsing walks back from the full height toward four lines in the same 4 px
				// steps as downSlider.
				setheight = height;
				int resta_space = height
						- tv_game_introduce.getLineHeight() * 4;
				int div = 4;// 剩余高度/施放时间-你可以自由调节这个数值
				for (int i = 0; i < resta_space / div; i++) {
					setheight -= 4;
					if (i == resta_space / div - 1) {
						handler.sendEmptyMessage(UI_EFFECT_lAST);
						break;
					} else {
						handler.sendEmptyMessage(UI_EFFECT);
					}
					try {
						sleep(1);// 控制动画播放的速度
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		};
		slider.start();
	}

	/**
	 * 点击手机返回键 执行
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
		super.onBackPressed();
	}
	//关闭
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		unregisterReceiver(receiver_download);
		if(attachedCallBack!=null){
			attachedCallBack.setBaseCallBack(null);
		}
	}
	
	/**
	 * Always reports four screenshots, matching the four jietu fields and the grid width computed
	 * in initUIAndListener.
	 */
	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new view is built only when none is recycled, with the fixed 108 × 185 dp size.
			// Recycled views only get their bitmap replaced.
			if (convertView == null) {
				ImageView iv = new ImageView(GameDetailActivity.this);
				iv.setLayoutParams(new AbsListView.LayoutParams(
						DimensionUtil.dip2px(GameDetailActivity.this,
						108),
						DimensionUtil.dip2px(GameDetailActivity.this,
						185)));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				convertView = iv;
			}
			ImageView iv = (ImageView) convertView;
			iv.setImageBitmap(img_bitmap.get(position));
			return convertView;
		}
	}

}
