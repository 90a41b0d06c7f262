/*
 * Binds game server entries to list rows that show icon, name, countdown, server name and start
 * time, plus one button that either starts a download or opens the installed game. A ViewHold
 * cached in the row's tag keeps the row's views, and every getView call rebinds all of them for
 * the current position. The button's label, set from the install check, is the state that the
 * click handler reads to choose its action.
 */
package com.selnenia.game.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.sample.download.DownloadService;
import com.selnenia.game.R;
import com.selnenia.game.entity.GameMainload;
import com.selnenia.game.ui.MyApplication;
import com.selnenia.game.util.ImageCache;
import com.selnenia.game.util.Logger;
import com.selnenia.game.util.Util;

import java.util.List;

public class MainloadTableStartOringAdapter extends BaseAdapter {

	private static final String TAG = "MainloadTableStartOringAdapter";
	List<GameMainload> gms;
	LayoutInflater inflater;
	Context ctx;

	public MainloadTableStartOringAdapter(LayoutInflater inflater, Context ctx, List<GameMainload> gms) {
		this.gms = gms;
		this.inflater = inflater;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		return gms == null ? 0 : gms.size();
	}

	@Override
	public Object getItem(int position) {
		return gms == null ? 0 : gms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.ttw_mainloadtable_listitem, null);

			ViewHold vh = new ViewHold();
			vh.iv_game_icon = (ImageView) convertView.findViewById(R.id.iv_game_icon);
			vh.tv_game_name = (TextView) convertView.findViewById(R.id.tv_game_name);
			vh.tv_counttime = (TextView) convertView.findViewById(R.id.tv_counttime);
			vh.tv_mainload_table = (TextView) convertView.findViewById(R.id.tv_mainload_table);
			vh.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
			vh.tv_downloadOrOpen = (TextView) convertView.findViewById(R.id.tv_downloadOrOpen);
			convertView.setTag(vh);
		}
		// The first row has no divider above it; a recycled row gets its divider set for its new
		// position.
		convertView.findViewById(R.id.v_line).setVisibility(position == 0 ? View.GONE : View.VISIBLE);

		final GameMainload gi = gms.get(position);

		final ViewHold vh = (ViewHold) convertView.getTag();
		Logger.msg(TAG, "  " + gi.game_image);
		// Tags the icon with this entry's image URL before the async load, so the callback can
		// reject a late result for an earlier entry on the same recycled row.
		vh.iv_game_icon.setTag(gi.game_image);
		ImageCache.getBitmap(gi.game_image, ctx, new ImageCache.ImageCallBack() {

			@Override
			public void LoadImageFromIntenet(Bitmap bm) {
				if (bm == null) {
				} else {
					if (vh.iv_game_icon.getTag().toString().equals(gi.game_image))
						vh.iv_game_icon.setImageBitmap(bm);
				}
			}

			// Whatever bitmap the cache provides before loading is shown at once, without the tag
			// check.
			@Override
			public void LoadImageBefore(Bitmap bm) {
				vh.iv_game_icon.setImageBitmap(bm);
			}

		});

		vh.tv_counttime.setText(gi.daojishi);
		vh.tv_game_name.setText(gi.game_name);
		vh.tv_mainload_table.setText(gi.server_name);
		vh.tv_start_time.setText(gi.server_time);

		// The label text doubles as state: the click handler compares against the download label,
		// so both strings must match exactly.
		if (Util.isInstall(ctx, gi.baoming)) {
			vh.tv_downloadOrOpen.setText("打开");
		} else {
			vh.tv_downloadOrOpen.setText("下载");
		}
		vh.tv_downloadOrOpen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((TextView) v).getText().equals("下载")) {

					GameMainload mg = gms.get(position);
					Logger.msg(TAG, "下载地址：" + mg.androidurl);
					try {
						// The apk is saved in the app's download folder under the game name made
						// file-safe, plus .apk. A DbException from the download manager only shows
						// a failure toast.
						DownloadService.getDownloadManager(ctx).addNewDownload(gi.gameid, gi.androidurl, mg.game_name, MyApplication.apkdownload_path + toFileName(mg.game_name) + ".apk", true, true,
								mg.game_image, mg.baoming, null);
					} catch (DbException e) {
						Toast.makeText(ctx, "下载失败！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {

					try {
						// getLaunchIntentForPackage returns null for a package with no launch
						// entry, for example one removed since binding. addFlags then throws
						// NullPointerException, and the handler below rebinds the rows so the
						// label is recomputed. NEW_TASK is required when ctx is not an Activity.
						Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(gi.baoming);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);

					} catch (NullPointerException e) {
						notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		return convertView;

	}

	/**
	 * Makes a name usable as one path segment: slashes and backslashes become underscores, and a
	 * name that is exactly . or .. becomes _ or __. For example, A/B gives A_B, and a null name
	 * gives the text null.
	 */
	private static String toFileName(String name) {
		String n = String.valueOf(name).replaceAll("[/\\\\]", "_");
		if (n.equals(".") || n.equals("..")) {
			n = n.replace('.', '_');
		}
		return n;
	}

	static class ViewHold {
		ImageView iv_game_icon;
		TextView tv_game_name;
		TextView tv_counttime;
		TextView tv_start_time;
		TextView tv_mainload_table;
		TextView tv_downloadOrOpen;

	}
}
