/*
 * Hosts the main screen: a bottom radio-button bar swaps one of four content fragments into a
 * single container, the search field and icons open other screens, and a double back press exits.
 * On start, when a network is present, it asks in the background for the newest version and offers
 * an update dialog. Choosing to update either installs an already downloaded package whose saved
 * name matches the server's file name, or downloads it on a worker thread and launches the
 * installer when done. The downloaded name is kept in shared preferences between runs.
 */
package com.selnenia.game.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.selnenia.game.R;
import com.selnenia.game.engin.DownloadProgressListener;
import com.selnenia.game.engin.FileDownloader;
import com.selnenia.game.engin.FileDownloader.FileNameInterface;
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.entity.NewVersion;
import com.selnenia.game.util.DialogUtil;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.Logger;
import com.selnenia.game.util.NetworkImpl;
import com.selnenia.game.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ContentActivity extends BaseActivity {

	private static final String TAG = "HomeActivity";
	private FragmentManager fm;
	private FragmentTransaction ft;

	@ViewInject(R.id.rg_nav)
	private RadioGroup rg_nav;
	@ViewInject(R.id.rb_home)
	private RadioButton rb_home;
	@ViewInject(R.id.iv_search)
	private ImageView iv_search;
	@ViewInject(R.id.iv_setting)
	private ImageView iv_setting;

	@ViewInject(R.id.et_search)
	private EditText et_search;
	@ViewInject(R.id.rb_rank)
	private RadioButton rb_rank;
	@ViewInject(R.id.rb_jifen)
	private RadioButton rb_jifen;
	@ViewInject(R.id.rb_download)
	private RadioButton rb_download;

	/**
	 * One fragment per tab; the home, score and download ones are created once and reused, while
	 * the rank one is rebuilt on every switch.
	 */
	private HomeContentFragment hcf;
	private MainloadContentFragment mcf;
	private DownloadContentFragment dlcf;
	private ScoreStoreContentFragment mfg;
	private NavOnCheckChangeListener navCheckChangeListener;

	/**
	 * Id of the tab currently drawn as pressed, so the listener knows which button to reset to its
	 * normal look.
	 */
	private int pre_nav_id;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs BaseActivity's initUI and initData, which are empty here because no
		// layout exists yet; the real setup is initUi below, run after the layout is set and
		// xUtils has injected the annotated fields it uses.
		super.onCreate(savedInstanceState);
		// Keeps the window from resizing or panning when a soft keyboard shows.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		setContentView(R.layout.ttw_home);
		ViewUtils.inject(this);
		initUi();

		UserInfoService.startService(this);

		//判断是否有网络
		//如果有网络执行检测版本更新
		if(NetworkImpl.isNetWorkConneted(this)){
			checkupdate();
		}

	}

	private void initUi() {
		// The home fragment is shown first, matching pre_nav_id being set to the home button
		// below.
		showHome();
		et_search.setInputType(InputType.TYPE_NULL);// 禁止弹出软键盘
		// The string boxapk_name names both the preferences file and the key under which the
		// downloaded package name is saved.
		sp = getSharedPreferences(getString(R.string.boxapk_name),Context.MODE_PRIVATE);
		pre_nav_id = R.id.rb_home;
		// The download badge starts hidden and is handed to the application object, so code
		// outside this activity can reach it.
		tv_download_count = (TextView) findViewById(R.id.tv_download_count);
		tv_download_count.setVisibility(View.GONE);
		MyApplication application = (MyApplication) getApplication();
		application.tv_download_count = tv_download_count;
		navCheckChangeListener = new NavOnCheckChangeListener();
		rg_nav.setOnCheckedChangeListener(navCheckChangeListener);
	}

	/**
	 * Reuses the home fragment, replacing whatever occupies the container; unlike the other tabs
	 * it stores the transaction in the ft field rather than a local.
	 */
	private void showHome() {
		fm = getSupportFragmentManager();
		if(hcf == null){
			hcf = new HomeContentFragment();
		}
		ft = fm.beginTransaction();
		ft.replace(R.id.fl_home_cut, hcf).commit();
	}

	/**
	 * A fresh fragment is built on each call, so this tab does not keep its previous state.
	 */
	private void showRank() {
		fm = getSupportFragmentManager();
		mcf = new MainloadContentFragment();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fl_home_cut, mcf).commit();
	}

	private void showScoreSort() {
		fm = getSupportFragmentManager();
		if(mfg == null){
			mfg = new ScoreStoreContentFragment();
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fl_home_cut, mfg).commit();
	}

	private void showDownload() {
		fm = getSupportFragmentManager();
		if(dlcf == null){
			dlcf = new DownloadContentFragment();
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fl_home_cut, dlcf).commit();
	}

	// 第一次点击的时间
	long firstTime = 0;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret;

		// Back is consumed here: a second press within 2000 ms of the last recorded one finishes
		// the activity; otherwise a toast shows and the time is recorded. Example: presses at
		// 10000 and 11500 ms differ by 1500, so it exits; at 10000 and 12500 they differ by 2500,
		// so the toast repeats and 12500 becomes the new reference. Since firstTime starts at 0,
		// the first press always shows the toast.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (System.currentTimeMillis() - firstTime < 2000) {
				finish();
			} else {
				Toast.makeText(getApplication(), "再按一下退出应用程序", Toast.LENGTH_SHORT)
						.show();
				firstTime = System.currentTimeMillis();
			}
			ret = true;
		} else
			ret = super.onKeyUp(keyCode, event);

		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * Reacts to tab changes by first restoring the previously pressed button to its gray icon,
	 * then giving the new one its pressed icon and green text and swapping in its fragment.
	 */
	public class NavOnCheckChangeListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Must run before the switch, since it resets the old button found through pre_nav_id
			// and then moves pre_nav_id to checkedId.
			setCheckBg(checkedId);

			switch (checkedId) {
			case R.id.rb_home:
				Drawable dr_home = getResources().getDrawable(
						R.drawable.ttw_nav_home_press);
				rb_home.setCompoundDrawablesWithIntrinsicBounds(null, dr_home,
						null, null);
				rb_home.setTextColor(getResources().getColor(R.color.greens));
				showHome();
				break;
			case R.id.rb_rank:
				Drawable dr_rank = getResources().getDrawable(
						R.drawable.ttw_nav_gift_press);
				rb_rank.setCompoundDrawablesWithIntrinsicBounds(null, dr_rank,
						null, null);
				rb_rank.setTextColor(getResources().getColor(R.color.greens));
				showRank();
				break;
			case R.id.rb_jifen:
				Drawable dr_game = getResources().getDrawable(
						R.drawable.ttw_nav_mygame_press);
				rb_jifen.setCompoundDrawablesWithIntrinsicBounds(null, dr_game,
						null, null);
				rb_jifen.setTextColor(getResources().getColor(R.color.greens));
				showScoreSort();
				break;
			case R.id.rb_download:
				// Opening the download tab hides the count badge.
				tv_download_count.setVisibility(View.GONE);
				Drawable dr_download = getResources().getDrawable(
						R.drawable.ttw_nav_download_press);
				rb_download.setCompoundDrawablesWithIntrinsicBounds(null,
						dr_download, null, null);
				rb_download
						.setTextColor(getResources().getColor(R.color.greens));
				showDownload();
				break;

			default:
				break;
			}

		}

		/**
		 * Only the button recorded in pre_nav_id is redrawn; id is not used for drawing, just
		 * stored as the next previous tab.
		 */
		public void setCheckBg(int id) {
			switch (pre_nav_id) {
			case R.id.rb_home:
				Drawable dr_home = getResources().getDrawable(
						R.drawable.ttw_nav_home);
				rb_home.setCompoundDrawablesWithIntrinsicBounds(null, dr_home,
						null, null);
				rb_home.setTextColor(getResources().getColor(R.color.gray));
				break;
			case R.id.rb_rank:
				Drawable dr_rank = getResources().getDrawable(
						R.drawable.ttw_nav_gift);

				rb_rank.setCompoundDrawablesWithIntrinsicBounds(null, dr_rank,
						null, null);

				rb_rank.setTextColor(getResources().getColor(R.color.gray));
				break;

			case R.id.rb_jifen:
				Drawable dr_jifeng = getResources().getDrawable(
						R.drawable.ttw_nav_mygame);
				rb_jifen.setCompoundDrawablesWithIntrinsicBounds(null,
						dr_jifeng, null, null);
				rb_jifen.setTextColor(getResources().getColor(R.color.gray));
				break;
			case R.id.rb_download:
				Drawable dr_download = getResources().getDrawable(
						R.drawable.ttw_nav_download);
				rb_download.setCompoundDrawablesWithIntrinsicBounds(null,
						dr_download, null, null);
				rb_download
						.setTextColor(getResources().getColor(R.color.gray));
				break;

			default:
				break;
			}
			pre_nav_id = id;
		}

	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initUI() { 
	}

	public static final String ACTION_DOWNLOAD_COUNT = "com.ttw.game.action_download_count";

	private Dialog dialog_update;

	/**
	 * Builds the update prompt from the version data; the download URL travels as the tag of the
	 * update-now button so the shared listener can read it back.
	 */
	public void showUpdateDialog(NewVersion version) {
		dialog_update = new Dialog(this, R.style.custom_update);
		View view = LayoutInflater.from(this).inflate(R.layout.ttw_update_tip,
				null);
		TextView tv_version = (TextView) view.findViewById(R.id.tv_version);
		TextView tv_appsize_old = (TextView) view
				.findViewById(R.id.tv_appsize_old);
		TextView tv_appsize_new = (TextView) view
				.findViewById(R.id.tv_appsize_new);
		TextView tv_update_content = (TextView) view
				.findViewById(R.id.tv_update_content);
		View view_next = view.findViewById(R.id.btn_update_next);
		view_next.setOnClickListener(onclick);
		View view_now = view.findViewById(R.id.btn_update_now);
		view_now.setTag(version.url);
		view_now.setOnClickListener(onclick);
		tv_appsize_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// Concatenation with an empty string hands setText text rather than a number.
		tv_appsize_old.setText(version.old_size + "");
		tv_appsize_new.setText(version.new_size);
		tv_update_content.setText(version.description);
		tv_version.setText(version.version + "");
		dialog_update.setContentView(view);
		dialog_update.show();
	}

	/**
	 * Handles both dialog buttons; either one first dismisses the dialog if it is still showing.
	 */
	private OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_update_next:
				if (dialog_update != null && dialog_update.isShowing()) {
					dialog_update.dismiss();
				}
				break;

			case R.id.btn_update_now:
				final String url = v.getTag().toString().trim();
				if (dialog_update != null && dialog_update.isShowing()) {
					dialog_update.dismiss();
				}
				// A saved name means an earlier download reported its file name; only then is the
				// server asked for the current name to compare.
				filename = sp.getString(getString(R.string.boxapk_name), null);
				if(filename != null){
					// The name lookup opens a network connection, so it runs in doInBackground;
					// the comparison and any install happen back on the main thread in
					// onPostExecute.
					AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					
						@Override
						protected Void doInBackground(Void... params) {
							upfilename = getReallyFileName(url);
							return null;
						}
					
						@Override
						protected void onPostExecute(Void result) {
							// Matching names mean the package already in the external-storage
							// folder named after this package is handed to the installer without
							// downloading again.
							if (upfilename.equals(filename)) {
								Intent intent_install = new Intent();
								intent_install.setAction(Intent.ACTION_VIEW);
								File file = new File(Environment.getExternalStorageDirectory().getPath()+File.separator+getPackageName(), filename);
								intent_install.setDataAndType(Uri.fromFile(file),
										"application/vnd.android.package-archive");
								startActivity(intent_install);
							}else{
								Toast.makeText(getApplication(), "盒子在后台更新完成后，将通知你！", Toast.LENGTH_SHORT).show();
								new Thread() {
									public void run() {
										super.run();
										// The downloader gets one thread and writes into the
										// external-storage folder named after the package.
										final int mThreadNum = 1;
										try {
											FileDownloader loader = new FileDownloader(
													ContentActivity.this, url,
													new File(Environment.getExternalStorageDirectory().getPath()+File.separator+getPackageName()),
													mThreadNum,
													new FileNameInterface() {
														
														@Override
														public void getFileName(String filenames) {
															// When the downloader reports the file's name, it is
															// kept in the field used for the install path and
															// saved to preferences for the next comparison.
															filename = filenames;
															Editor editor = sp.edit();
															editor.putString(getString(R.string.boxapk_name), filename);
															editor.commit();
														}
													});
											loader.getFileSize();// 得到文件大小
											loader.download(new DownloadProgressListener() {

												int lastsize = 0;

												@Override
												public void onDownloadSize(int size,boolean isComplete) {
													Logger.msg(TAG,"size:" + size + "    iscomplete:" + isComplete);
													// Only the completion report acts: it opens the
													// installer on the file just named.
													if (isComplete) {
														Intent intent_install = new Intent();
														intent_install
																.setAction(Intent.ACTION_VIEW);
														File file = new File(
																Environment
																		.getExternalStorageDirectory()
																		.getPath()+File.separator+getPackageName(), filename);
														intent_install
																.setDataAndType(
																		Uri.fromFile(file),
																		"application/vnd.android.package-archive");
														startActivity(intent_install);
													}

												}
											});
										} catch (Exception e) {
											// A failure in setting up or running the download is
											// only printed; the user gets no further message.
											e.printStackTrace();
										}
									};
								}.start();
							}
						}

					}; 
					task.execute();				
				}else{
					// With no saved name there is nothing to compare, so the download starts
					// straight away, the same way as in the mismatch branch above.
					Toast.makeText(getApplication(), "盒子在后台更新完成后，将通知你！", Toast.LENGTH_SHORT).show();
					new Thread() {
						public void run() {
							super.run();
							final int mThreadNum = 1;
							try {
								FileDownloader loader = new FileDownloader(
										ContentActivity.this, url,
										new File(Environment.getExternalStorageDirectory().getPath()+File.separator+getPackageName()),
										mThreadNum,
										new FileNameInterface() {
										
										@Override
										public void getFileName(String filenames) {
											filename = filenames;
											Editor editor = sp.edit();
											editor.putString(getString(R.string.boxapk_name), filename);
											editor.commit();
										}
									});
								loader.getFileSize();// 得到文件大小
								loader.download(new DownloadProgressListener() {

									int lastsize = 0;

									@Override
									public void onDownloadSize(int size,boolean isComplete) {
										Logger.msg(TAG,"size:" + size + "    iscomplete:" + isComplete);
										if (isComplete) {
											Intent intent_install = new Intent();
											intent_install
													.setAction(Intent.ACTION_VIEW);
											File file = new File(
													Environment
															.getExternalStorageDirectory()
															.getPath()+File.separator+getPackageName(), filename);
											intent_install
													.setDataAndType(
															Uri.fromFile(file),
															"application/vnd.android.package-archive");
											startActivity(intent_install);
										}

									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
				}

				break;
			default:
				break;
			}
		}

		
	};
	/**
	 * Shared between the click listener, its background task and the download thread: filename
	 * holds the saved or newly reported package name, upfilename the name the server gives now.
	 */
	private String filename;
	private String upfilename;

	@OnFocusChange(R.id.et_search)
	public void onEtFocusChange(View v, boolean hasFocus) {
		Logger.msg(TAG, "hasFocus:" + hasFocus);
		// Gaining focus on the search field opens the search screen; with TYPE_NULL input the
		// field brings up no keyboard here.
		if (hasFocus) {
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.inanimation, R.anim.outanimation);
		}
	}

	@OnClick({ R.id.iv_search, R.id.et_search, R.id.iv_setting })
	public void onClick(View view) {
		// xUtils binds this method to clicks on the three listed views; the search icon and search
		// field share one path.
		switch (view.getId()) {
		case R.id.iv_search:
		case R.id.et_search:
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.inanimation, R.anim.outanimation);
			break;
		case R.id.iv_setting:
			Intent intent_user = new Intent(this, UserCenterActivity.class);
			startActivity(intent_user);
			overridePendingTransition(R.anim.act_in, R.anim.act_out);
			break;

		default:
			break;
		}
	}
	
	public void checkupdate(){
		new AsyncTask<Void, Void, NewVersion>() {
			NewVersion newVersion = null;
			@Override
			protected NewVersion doInBackground(Void... params) {
				try {
					// The installed version code is sent as a string to ask for the newest
					// version.
					newVersion = GetDataImpl.getInstance(ContentActivity.this).getNewUrl(Util.getVersionCode(ContentActivity.this)+"");
				} catch (IllegalStateException e) {
					// An IllegalStateException leaves newVersion null, so no dialog appears.
					e.printStackTrace();
				}
				return newVersion;
			}
			@Override
			protected void onPostExecute(NewVersion result) {
				// DialogUtil.dismissDialog runs before deciding; the update prompt opens only when
				// a reply arrived and carries a non-empty URL.
				DialogUtil.dismissDialog();
				super.onPostExecute(result);
				if (result != null) {
					if (!TextUtils.isEmpty(result.url)) {
						showUpdateDialog(result);
					}
				}
			}

		}.execute();
	}

	/**
	 * 通过URL获得真实的文件名 
	 */
	public static String getReallyFileName(String urlstr) {

		// Returns null for a null or empty URL, an empty string when the URL is malformed or the
		// connection fails, and otherwise a name taken from the response.
		String filename = "";
		HttpURLConnection urlconn = null;
		if (urlstr == null || urlstr.length() < 1) {
			return null;
			
		}
		try {
			URL url = new URL(urlstr);
			urlconn = (HttpURLConnection) url.openConnection();
			urlconn.connect();
			int responsecode = urlconn.getResponseCode();
			URL url2 = urlconn.getURL();
			// If present, the whole Content-Disposition header value is returned as is, not parsed
			// into a name.
			filename = urlconn.getHeaderField("Content-Disposition");
			// Without that header the name is the last path segment of the connection's URL, read
			// after connecting; getFile keeps any query, so "/apk/box.apk?v=2" yields
			// "box.apk?v=2".
			if (filename == null || filename.length() < 1){
				filename = url2.getFile();
				String[] split = filename.split("/");
				filename = split[split.length-1];
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The connection is closed on every path, including failures.
			if (urlconn != null)
				urlconn.disconnect(); 
		}
		return filename;

	}

}
