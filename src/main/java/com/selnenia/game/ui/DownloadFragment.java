/*
 * onCreate reads the page number from the arguments and gets the shared DownloadManager. initView
 * inflates the layout for that page, and initData attaches the adapter, on page 1 only after the
 * update list has been fetched in the background. Between onResume and onPause a Handler loop
 * calls refresh once per second, which copies the manager's records and redraws the rows. Taps
 * carry the row position as a tag and go through onClick and doAction to the manager's stop,
 * resume, add and remove calls.
 */
package com.selnenia.game.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.sample.download.DownloadInfo;
import com.lidroid.xutils.sample.download.DownloadManager;
import com.lidroid.xutils.sample.download.DownloadService;
import com.selnenia.game.R;
import com.selnenia.game.adapter.DownloadMFragmentAdapter;
import com.selnenia.game.entity.UpdateItem;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.ImageCache;
import com.selnenia.game.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the download tab, picked by FRAGMENT_MARK: 0 lists every download with its progress and
 * state (pause, resume, retry, install, delete), 1 lists the installed games that have a newer version.
 * While shown, the rows are redrawn every second from the download records.
 */
public class DownloadFragment extends BaseFragment {

	/**
	 * Message code of the redraw loop; onPause removes every pending message with this code.
	 */
	private static final int UI_REFRESH = 10;

	private int mark;
	private Context ctx;
	private ListView lv;
	private DownloadAdapter adapter;
	private DownloadManager downloadManager;
	/**
	 * Copy taken by refresh; the position tags set in getView index into this copy, not into the
	 * live list.
	 */
	private List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
	/**
	 * Stays null until the fetch finishes, and a null result leaves it null; getCount treats null
	 * as empty.
	 */
	private List<UpdateItem> updateItems;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UI_REFRESH) {
				// Each redraw schedules the next one, so the loop runs about once a second until
				// onPause removes the pending message.
				refresh();
				sendEmptyMessageDelayed(UI_REFRESH, 1000);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Application context, the same kind DownloadService compares with its manager's, so every
		// page gets the same manager.
		ctx = getActivity().getApplicationContext();
		mark = getArguments().getInt(DownloadMFragmentAdapter.FRAGMENT_MARK);
		downloadManager = DownloadService.getDownloadManager(ctx);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view;
		if (mark == 0) {
			view = inflater.inflate(R.layout.ttw_download_history, null);
			lv = (ListView) view.findViewById(R.id.lv_download_history);
		} else {
			view = inflater.inflate(R.layout.ttw_download_gameupdate, null);
			lv = (ListView) view.findViewById(R.id.lv_download_gameupdate);
			content = view.findViewById(R.id.content);
			loading = view.findViewById(R.id.loading);
			iv_loading = view.findViewById(R.id.iv_loadding);
		}
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		adapter = new DownloadAdapter();
		if (mark == 0) {
			// History rows come from refresh, which the onResume loop calls, so this page fetches
			// nothing here.
			lv.setAdapter(adapter);
			return;
		}
		showloadding();
		// The adapter is attached only in onPostExecute, so update rows are never bound before
		// updateItems has been set.
		new AsyncTask<Void, Void, List<UpdateItem>>() {
			@Override
			protected List<UpdateItem> doInBackground(Void... params) {
				return GetDataImpl.getInstance(ctx).getUpdateItems(ctx);
			}

			@Override
			protected void onPostExecute(List<UpdateItem> result) {
				dismissloadding();
				updateItems = result;
				lv.setAdapter(adapter);
			}
		}.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the loop at once; onPause stops it, so a hidden page does no redraws.
		handler.sendEmptyMessage(UI_REFRESH);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeMessages(UI_REFRESH);
	}

	/** The adapter reads a copy of the records, so the list changes only when it is told. */
	private void refresh() {
		infos = new ArrayList<DownloadInfo>(downloadManager.getDownloadInfoList());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Both the action view and the delete view carry their row position as an Integer tag, set
		// in getView.
		int position = (Integer) v.getTag();
		try {
			if (mark == 0) {
				DownloadInfo info = infos.get(position);
				if (v.getId() == R.id.iv_delete) {
					downloadManager.removeDownload(info);
					// The apk file is deleted only after the record is removed; fileSavePath is
					// the target that was given to addNewDownload.
					new File(info.fileSavePath).delete();
				} else {
					doAction(info);
				}
			} else {
				UpdateItem ui = updateItems.get(position);
				// An update is matched to its record by URL. With no record yet, a tap starts a
				// download saved as gamename.apk under apkdownload_path, with resume and rename
				// turned on.
				DownloadInfo info = downloadManager.getDownloadInfo(ui.androidurl);
				if (info == null) {
					downloadManager.addNewDownload(ui.gameid, ui.androidurl, ui.gamename,
							MyApplication.apkdownload_path + ui.gamename + ".apk", true, true, ui.image, ui.baoming, null);
				} else {
					doAction(info);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Redraws at once instead of waiting up to a second for the loop; this also runs after a
		// DbException.
		refresh();
	}

	/** What tapping the action does in each state; actionText names it. */
	private void doAction(DownloadInfo info) throws DbException {
		// stopDownload and resumeDownload are given no callback for this page, so it sees the
		// results only through the redraw loop.
		switch (info.getState()) {
		case WAITING:
		case STARTED:
		case LOADING:
			downloadManager.stopDownload(info);
			break;
		case CANCELLED:
		case FAILURE:
			downloadManager.resumeDownload(info, null);
			break;
		case SUCCESS:
			Intent intent_install = new Intent(Intent.ACTION_VIEW);
			// A file Uri of the saved apk with the package-archive MIME type, opened with
			// ACTION_VIEW.
			intent_install.setDataAndType(Uri.fromFile(new File(info.fileSavePath)),
					"application/vnd.android.package-archive");
			startActivity(intent_install);
			break;
		}
	}

	private static String actionText(HttpHandler.State state) {
		switch (state) {
		case CANCELLED:
			return "继续";
		case FAILURE:
			return "重试";
		case SUCCESS:
			return "安装";
		default:
			// WAITING, STARTED and LOADING all land here, matching doAction's stop branch.
			return "暂停";
		}
	}

	private static String stateText(HttpHandler.State state) {
		switch (state) {
		case WAITING:
			return "等待中";
		case CANCELLED:
			return "已暂停";
		case FAILURE:
			return "下载失败";
		case SUCCESS:
			return "下载完成";
		default:
			// STARTED and LOADING both show as downloading.
			return "下载中";
		}
	}

	private class DownloadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mark == 0) {
				return infos.size();
			}
			return updateItems == null ? 0 : updateItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mark == 0 ? infos.get(position) : updateItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are looked up once per inflated row and kept in a ViewHold that is reused with
			// convertView.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						mark == 0 ? R.layout.ttw_download_history_listitem : R.layout.ttw_dowload_gameupdate_listitem, null);
				ViewHold vh = new ViewHold();
				vh.iv_game_icon = (ImageView) convertView.findViewById(R.id.iv_game_icon);
				vh.tv_game_name = (TextView) convertView.findViewById(R.id.tv_game_name);
				vh.tv_game_size = (TextView) convertView.findViewById(R.id.tv_game_size);
				vh.tv_download = (TextView) convertView.findViewById(R.id.tv_download);
				// Only in the history row:
				vh.progressBar1 = (ProgressBar) convertView.findViewById(R.id.progressBar1);
				vh.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
				vh.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
				// Only in the update row:
				vh.tv_versions = (TextView) convertView.findViewById(R.id.tv_versions);
				convertView.setTag(vh);
			}
			final ViewHold vh = (ViewHold) convertView.getTag();
			DownloadInfo info;
			String name;
			final String image;
			if (mark == 0) {
				info = infos.get(position);
				name = info.getFileName();
				image = info.image;
				// ProgressBar takes ints, so both lengths are cast; before the first onLoading
				// both are 0.
				vh.progressBar1.setMax((int) info.fileLength);
				vh.progressBar1.setProgress((int) info.progress);
				vh.tv_game_size.setText(Util.getFormatSize(info.progress) + "/" + Util.getFormatSize(info.fileLength));
				vh.tv_tip.setText(stateText(info.getState()));
				vh.iv_delete.setTag(Integer.valueOf(position));
				vh.iv_delete.setOnClickListener(DownloadFragment.this);
			} else {
				UpdateItem ui = updateItems.get(position);
				// Update rows look up their record on each redraw, so the button text follows the
				// download's state.
				info = downloadManager.getDownloadInfo(ui.androidurl);
				name = ui.gamename;
				image = ui.image;
				vh.tv_versions.setText("版本：" + ui.versions);
				vh.tv_game_size.setText("大小：" + ui.size);
			}
			vh.tv_game_name.setText(name);
			// No record means the update has not been started yet, so the button shows "更新".
			vh.tv_download.setText(info == null ? "更新" : actionText(info.getState()));
			vh.tv_download.setTag(Integer.valueOf(position));
			vh.tv_download.setOnClickListener(DownloadFragment.this);
			// The icon is loaded only when the row shows another game, not on every redraw.
			if (!TextUtils.equals(image, (String) vh.iv_game_icon.getTag())) {
				vh.iv_game_icon.setTag(image);
				vh.iv_game_icon.setImageResource(R.drawable.ic_launcher);
				// The tag holds the image URL this row now shows; the callback sets the bitmap
				// only if the row still has that URL, because a recycled row may already show
				// another game.
				ImageCache.getBitmap(image, ctx, new ImageCache.ImageCallBack() {
					@Override
					public void LoadImageFromIntenet(Bitmap bm) {
						if (bm != null && TextUtils.equals(image, (String) vh.iv_game_icon.getTag())) {
							vh.iv_game_icon.setImageBitmap(bm);
						}
					}

					@Override
					public void LoadImageBefore(Bitmap bm) {
						// This bitmap is set without the tag check.
						vh.iv_game_icon.setImageBitmap(bm);
					}
				});
			}
			return convertView;
		}
	}

	static class ViewHold {
		ImageView iv_game_icon;
		TextView tv_game_name;
		TextView tv_game_size;
		TextView tv_download;
		ProgressBar progressBar1;
		TextView tv_tip;
		ImageView iv_delete;
		TextView tv_versions;
	}
}
