/*
 * Shows one game gift fetched by the infoid in its Intent, lets a logged-in user claim, pick up or
 * copy a gift code, and drives the download, install and launch of the gift's game. onCreate
 * registers a download broadcast receiver and starts a background fetch; its onPostExecute stores
 * the result in gd, binds views through initUi and fills in the text. initDownloadUI turns the
 * DownloadManager record for gd.androidurl into a label on tv_download_tip, and onClick picks its
 * action by reading that label back, so the label text is the state shared between display and
 * action. A progress callback is attached to the manager's callback and cleared in onDestroy.
 */
package com.selnenia.game.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.entity.GameGiftDetail;
import com.selnenia.game.entity.GameGiftInfo;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.ImageCache;
import com.selnenia.game.util.Logger;
import com.selnenia.game.util.NetworkImpl;
import com.selnenia.game.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GamegiftDetailActivity extends BaseActivity implements
		View.OnClickListener {
	protected static final String TAG = null;
	/**
	 * Gift id taken from the launching Intent; sent with the detail fetch, the claim and the
	 * pick-up requests, and the claim and pick-up tasks skip their request when it is null.
	 */
	private String infoid;
	private TextView tv_gamegift_code, tv_copy_code;
	/**
	 * Preferences file named by the gift_name string resource; only putString writes to it.
	 */
	private SharedPreferences sp_gamecode;
	private TextView tv_download_tip;
	private RelativeLayout rl_download;
	private DownloadManager downloadManger;
	private DownloadManager.ManagerCallBack attachedCallBack;// the download callback that holds this screen's progress callback
	private boolean destroyed;// set in onDestroy; isDestroyed() needs API 17
	/**
	 * The only message code the handler below reacts to.
	 */
	private static final int UI_DOWNLOAD_PROGRASS = 10;
	private TextView tv_gamename;
	private ProgressBar progressBar1;
	/**
	 * Detail from the server; null until the fetch finishes, and still null if it returned null,
	 * so every download path checks it first.
	 */
	private GameGiftDetail gd;
	private TextView tv_gift_count;
	private TextView tv_gift_content;
	private TextView tv_exchange_time;
	private ImageView iv_game_icon;
	private TextView tv_code_hidden;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downloadManger = DownloadService.getDownloadManager(this);
		setContentView(R.layout.ttw_gamegift_detail);
		IntentFilter filter = new IntentFilter(
				"com.game.ui.recerver_download.action");
		// Each broadcast with this action re-runs initDownloadUI; the receiver is unregistered in
		// onDestroy.
		registerReceiver(receiver_download, filter);
		sp_gamecode = getSharedPreferences(getString(R.string.gift_name),
				Context.MODE_PRIVATE);
		infoid = getIntent().getStringExtra("infoid");
		content =   findViewById(R.id.content);
		loading =   findViewById(R.id.loading);
		iv_loading = findViewById(R.id.iv_loadding);
		// The loading view stays up until onPostExecute dismisses it.
		showloadding();
		new AsyncTask<String, Void, GameGiftDetail>() {
			@Override
			protected GameGiftDetail doInBackground(String... params) {
				// A user who is not logged in sends an empty username.
				String username = "";
				if (UserInfoService.isLogin) {
					username = UserInfoService.userinfo.username;
				}
				return GetDataImpl.getInstance(
						GamegiftDetailActivity.this).getGameGiftDetailByinfoid(
						params[0], username);
			}

			@Override
			protected void onPostExecute(GameGiftDetail result) {
				super.onPostExecute(result);
				if (destroyed) {
					return;// a closed screen attaches no progress callback that onDestroy would not release
				}
				dismissloadding();
				// gd is set before initUi because initUi ends with initDownloadUI, which reads
				// gd.androidurl.
				gd = result;
				initUi();
				if (gd != null) {
					tv_code_hidden.setVisibility(View.VISIBLE);
					tv_gamegift_code.setVisibility(View.VISIBLE);
					// A usercode other than "0" is this user's existing code and is shown with the
					// copy label; with "0" the code stays hidden and the button reads "淘号" when
					// total is 0, else "领取".
					if (!result.usercode.equals("0")) {
						tv_copy_code.setText("复制序列号");
						tv_code_hidden.setText(result.usercode);
					} else {
						tv_code_hidden.setVisibility(View.INVISIBLE);
						tv_gamegift_code.setVisibility(View.INVISIBLE);
						if (result.total == 0) {
							tv_copy_code.setText("淘号");
						} else {
							tv_copy_code.setText("领取");
						}
					}
					// The remaining count is drawn in red through Html.fromHtml, e.g. total 12
					// shows 剩下 12 个 with 12 in red.
					tv_gift_count.setText(Html.fromHtml("剩下 <font color=\"red\">"
							+ result.total + "</font> 个"));
					tv_gamename.setText("《" + result.title + "》");
					tv_gift_content.setText(result.content);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy年MM月dd日 HH时mm分");
					Logger.msg(TAG, "startTime:" + result.starttime
							+ "  endTime:" + result.endtime);
					// Times arrive in seconds; multiplying by the long 1000L keeps the millisecond
					// value in long range, e.g. 86400 becomes 86400000 ms, one day after the
					// epoch, formatted in the device time zone.
					tv_exchange_time.setText(sdf.format(new Date(
							result.starttime * 1000L))
							+ "-"
							+ sdf.format(new Date(result.endtime * 1000L)));
					// 加载游戏图标
					ImageCache.getBitmap(result.game_image,
							GamegiftDetailActivity.this,
							new ImageCache.ImageCallBack() {
								@Override
								public void LoadImageFromIntenet(Bitmap bm) {
									// A failed download yields null and leaves the earlier image
									// in place.
									if (null != bm) {
										iv_game_icon.setImageBitmap(bm);
									}
								}

								@Override
								public void LoadImageBefore(Bitmap bm) {
									iv_game_icon.setImageBitmap(bm);
								}
							});
				}
			}
		}.execute(infoid);

	}

	/**
	 * Refreshes the download row on the main thread when a UI_DOWNLOAD_PROGRASS message arrives;
	 * other message codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_DOWNLOAD_PROGRASS:
				DownloadInfo obj = (DownloadInfo) msg.obj;
				initDownloadUI();
				break;
			}
		}
	};

	/**
	 * 下载的UI
	 */
	private void initDownloadUI() {
		// Does nothing until the detail is loaded, so calls from onStop or the receiver before the
		// fetch ends touch no views.
		if (gd != null) {
			//根据当前app的下载地址获取DownloadInfo
			DownloadInfo downloadInfo = downloadManger.getDownloadInfo(gd.androidurl);
			if (downloadInfo != null) {
				HttpHandler.State state = downloadInfo.getState();
				// onClick compares against these exact labels; a state not listed leaves the
				// previous label.
				switch (state) {
				case WAITING:
				case STARTED:
				case LOADING:
					tv_download_tip.setText("暂停");
					break;
				case FAILURE:
					tv_download_tip.setText("重试");
					break;
				case CANCELLED:
					tv_download_tip.setText("继续");
					break;
				case SUCCESS:
					tv_download_tip.setText("安装");
					break;
				}
				// Progress reaches the bar only through the running HttpHandler's callback; with
				// no handler the label updates but the bar does not move.
				HttpHandler<File> handler = downloadInfo.getHandler();
				Logger.msg(TAG, "handler  is  null?" + (handler == null));
				if (handler != null) {
					RequestCallBack<File> callBack = handler
							.getRequestCallBack();
					if (callBack instanceof DownloadManager.ManagerCallBack) {
						DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
						// A callback is attached only when none is set, so repeated refreshes keep
						// the first one, and it is remembered so onDestroy can detach it.
						if (managerCallBack.getBaseCallBack() == null) {
							//设置下载进度回调
							managerCallBack.setBaseCallBack(new RequestCallBack<File>() {

								@Override
								public void onSuccess(
										ResponseInfo<File> responseInfo) {

								}

								@Override
								public void onFailure(HttpException exception,
										String message) {
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
									super.onLoading(total, current, isUploading);
									// The bar takes ints, so both byte counts are cast on the same
									// scale, e.g. total 5000000 and current 2500000 show half.
									progressBar1.setMax((int) total);
									progressBar1.setProgress((int) current);
									Logger.msg(TAG, "正在下载..." + total + "    "
											+ current);
								}
							});
							attachedCallBack = managerCallBack;
						}
					}
				}

			} else {
				// With no download record, the label depends on whether package gd.baoming is
				// installed on the device.
				tv_download_tip.setText(Util.isInstall(this, gd.baoming) ? "打开"
						: "下载");
			}

		}

	}

	/**
	 * Binds views and listeners once the fetch result is in, then shows the download state.
	 */
	private void initUi() {
		// 游戏图标
		iv_game_icon = (ImageView)findViewById(R.id.iv_game_icon);
		tv_gamename = (TextView) findViewById(R.id.tv_gamename);
		tv_gamegift_code = (TextView) findViewById(R.id.tv_gamegift_code);
		tv_copy_code = (TextView) findViewById(R.id.tv_copy_code);
		tv_gift_count = (TextView) findViewById(R.id.tv_gift_count);
		tv_gift_content = (TextView) findViewById(R.id.tv_gift_content);
		tv_exchange_time = (TextView) findViewById(R.id.tv_exchange_time);
		tv_code_hidden = (TextView) findViewById(R.id.tv_code_hidden);
		findViewById(R.id.iv_back_icon).setOnClickListener(this);
		findViewById(R.id.tv_game_name).setOnClickListener(this);
		tv_download_tip = (TextView) findViewById(R.id.tv_download_tip);
		rl_download = (RelativeLayout) findViewById(R.id.rl_download);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		rl_download.setOnClickListener(this);
		tv_copy_code.setOnClickListener(this);

		initDownloadUI();
	}

	/**
	 * Empty; this screen binds its views in initUi after the fetch instead.
	 */
	@Override
	protected void initUI() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Re-reads the download state each time the screen stops.
		initDownloadUI();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_game_name:
		case R.id.iv_back_icon:
			finish();
			overridePendingTransition(R.anim.act_back_out_in,
					R.anim.act_back_in_out);
			break;
		case R.id.rl_download:
			if (gd != null) {
				// The label written by initDownloadUI or by the branches below selects the action;
				// the pause label is matched with contains, the others with equals.
				String tipText = tv_download_tip.getText().toString();
				if (tipText.contains("暂停")) {
					try {
						// 暂停下载任务
						downloadManger.stopDownload(downloadManger
								.getDownloadInfo(gd.androidurl));
					} catch (DbException e) {
						e.printStackTrace();
					}
					// Re-reading after the manager call makes the label follow the new state.
					initDownloadUI();
				} else if (tipText.equals("下载")) {
					// Without a URL no download record is created and only a toast is shown.
					if (TextUtils.isEmpty(gd.androidurl)) {
						Toast.makeText(GamegiftDetailActivity.this,
								"服务器繁忙！请稍后再试！", Toast.LENGTH_SHORT).show();
						return;
					}
					// 开始下载
					try {
						// The APK is saved at the path built by apkFilePath from the title.
						downloadManger.addNewDownload(
								gd.gameid,
								gd.androidurl,
								gd.title,
								apkFilePath(gd.title),
								true,
								true,
								gd.game_image,
								gd.baoming, null);
					} catch (DbException e) {
						e.printStackTrace();
					}
					// Set directly instead of re-read; a later refresh from onStop or the receiver
					// replaces it with the manager's state.
					tv_download_tip.setText("暂停");
				} else if (tipText.equals("继续")) {
					try {
						downloadManger.resumeDownload(
								downloadManger.getDownloadInfo(gd.androidurl),
								null);
					} catch (DbException e) {
						e.printStackTrace();
					}
					initDownloadUI();

				} else if (tipText.equals("安装")) {
					DownloadInfo downloadInfo = downloadManger.getDownloadInfo(gd.androidurl);
					if (downloadInfo == null) {// AppInstallReceiver removed it once the game was installed
						initDownloadUI();
						break;
					}
					Intent intent_install = new Intent();
					intent_install.setAction(Intent.ACTION_VIEW);
					// the file its download record saved, which the game's detail screen names otherwise
					File file = new File(downloadInfo.fileSavePath);
					// ACTION_VIEW with the APK MIME type hands the saved file to the system
					// installer.
					intent_install.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					startActivity(intent_install);
				} else if (tipText.equals("打开")) {
					Intent launchIntent = getPackageManager()
							.getLaunchIntentForPackage(gd.baoming);
					if (launchIntent != null) {// null once the game has been removed
						startActivity(launchIntent);
					}
				} else if (tipText.equals("重试")) {
					// A failed download is resumed the same way as a cancelled one.
					try {
						downloadManger.resumeDownload(
								downloadManger.getDownloadInfo(gd.androidurl),
								null);
					} catch (DbException e) {
						e.printStackTrace();
					}
					initDownloadUI();
				}
			}
			break;
		case R.id.tv_copy_code:
			// Every gift-code action needs a login; otherwise only a toast is shown.
			if (UserInfoService.isLogin) {
				if (tv_copy_code.getText().equals("领取")) {
					if (!NetworkImpl.isNetWorkConneted(this)) {
						Toast.makeText(this, "网络链接错误！请检查当前网络状态！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					new AsyncTask<String, Void, String>() {
						// Set on the background thread and read in onPostExecute.
						GameGiftInfo gf;

						@Override
						protected String doInBackground(String... params) {
							String infoid = params[0];
							if (null != infoid) {
								gf = GetDataImpl.getInstance(
										GamegiftDetailActivity.this
												.getApplication()).querygiftBYname(
										infoid,
										UserInfoService.userinfo.username);
							}
							return null;
						}

						@Override
						protected void onPostExecute(String result) {
							// The code is shown whenever a reply with a msg arrives; only msg "0"
							// lowers the shown count, computed from gd.total, e.g. 12 becomes 11.
							if (null != gf && null != gf.msg) {
								if (gf.msg.equals("0")) {
									tv_gift_count.setText(Html.fromHtml("剩下 <font color=\"red\">"
											+ (gd.total - 1) + "</font> 个"));
								}
								tv_gamegift_code.setVisibility(View.VISIBLE);
								tv_code_hidden.setText(gf.code);
								tv_code_hidden.setVisibility(View.VISIBLE);
								tv_copy_code.setText("复制序列号");
							} else {
								Toast.makeText(GamegiftDetailActivity.this,
										"服务器繁忙！请稍候再试！", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}.execute(infoid);

				} else if (tv_copy_code.getText().equals("复制序列号")) {
					// 获取系统的剪贴板管理器
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// 设置要复制的内容到系统的剪切板
					cmb.setText(tv_code_hidden.getText().toString());
					Toast.makeText(this, "复制成功！请粘贴到指定地方",
							Toast.LENGTH_SHORT).show();

				} else if (tv_copy_code.getText().equals("淘号")) {
					// The pick-up request sends only the infoid, not the username; a null code
					// means none is left.
					new AsyncTask<String, Void, String>() {
						String giftcode;

						@Override
						protected String doInBackground(String... params) {
							String infoid = params[0];
							if (null != infoid) {
								giftcode = GetDataImpl.getInstance(
										GamegiftDetailActivity.this
												.getApplication())
										.amoyGiftByinfoid(infoid);
							}
							return null;
						}

						@Override
						protected void onPostExecute(String result) {
							if (giftcode != null) {
								tv_gamegift_code.setVisibility(View.VISIBLE);
								tv_code_hidden.setText(giftcode);
								tv_code_hidden.setVisibility(View.VISIBLE);
								tv_copy_code.setText("复制序列号");
							} else {
								Toast.makeText(GamegiftDetailActivity.this,
										"礼包已被淘取完！！", Toast.LENGTH_SHORT).show();
							}

						}

					}.execute(infoid);
				}
			} else {
				Toast.makeText(getApplication(), "请先登录！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	/**
	 * 异步查询下载信息，并记录其是否为空
	 * 
	 * @param url
	 */
	public void showPd(String url) {
		// Runs the record lookup off the main thread; the result is used only for the log line.
		new AsyncTask<String, Void, DownloadInfo>() {
			@Override
			protected DownloadInfo doInBackground(String... params) {
				String url = params[0];
				return downloadManger.getDownloadInfo(url);
			}

			@Override
			protected void onPostExecute(DownloadInfo dl) {
				Logger.msg(TAG, (dl == null) + "");
			}
		}.execute(url);
	}

	private String apkFilePath(String title) {
		// String.valueOf turns a null title into "null", and slashes become underscores so the
		// title adds no directories, e.g. "A/B" gives apkdownload_path + "A_B.apk".
		String name = String.valueOf(title).replace('/', '_').replace('\\', '_');
		return MyApplication.apkdownload_path + name + ".apk";
	}

	public void putString(String gift_name, String gift_code) {
		SharedPreferences.Editor editor = sp_gamecode.edit();
		editor.putString(gift_name, gift_code);
		// commit writes to disk synchronously and returns only when the write is done.
		editor.commit();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.act_back_out_in,
				R.anim.act_back_in_out);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Read by the fetch's onPostExecute so a result arriving after close binds nothing.
		destroyed = true;
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver_download);
		if (attachedCallBack != null) {
			attachedCallBack.setBaseCallBack(null);// the reopened screen attaches its own
		}
	}

	/**
	 * Any broadcast with the registered action refreshes the download row.
	 */
	private BroadcastReceiver receiver_download = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.msg(TAG, "下载完成广播到来了...");
			initDownloadUI();
		}
	};

}
