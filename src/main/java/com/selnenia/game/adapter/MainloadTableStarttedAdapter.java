/*
 * Binds game server entries to list rows showing icon, name, server name and start time, with one
 * button that downloads or opens the game. Recycled rows keep their views in a ViewHold on the row
 * tag and are fully rebound on each getView. The button label comes from the install check, and
 * the click handler branches on that label text.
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

public class MainloadTableStarttedAdapter extends BaseAdapter {

	protected static final String TAG = null;
	List<GameMainload> gms;
	LayoutInflater inflater;
	private Context ctx;

	public MainloadTableStarttedAdapter(LayoutInflater inflater, Context ctx, List<GameMainload> gms) {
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

			convertView = inflater.inflate(R.layout.ttw_mainloadtable_listitem1, null);

			ViewHold vh = new ViewHold();
			vh.iv_game_icon = (ImageView) convertView.findViewById(R.id.iv_game_icon);
			vh.tv_game_name = (TextView) convertView.findViewById(R.id.tv_game_name);
			vh.tv_mainload_table = (TextView) convertView.findViewById(R.id.tv_mainload_table);
			vh.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
			vh.tv_downloadOrOpen = (TextView) convertView.findViewById(R.id.tv_downloadOrOpen);
			convertView.setTag(vh);
		}

		convertView.findViewById(R.id.v_line).setVisibility(position == 0 ? View.GONE : View.VISIBLE);

		final ViewHold vh = (ViewHold) convertView.getTag();
		final GameMainload gi = gms.get(position);
		// The URL tag must be set before the load starts so that the callback's comparison sees
		// this entry and not the row's previous one.
		vh.iv_game_icon.setTag(gi.game_image);
		ImageCache.getBitmap(gi.game_image, ctx, new ImageCache.ImageCallBack() {

			@Override
			public void LoadImageFromIntenet(Bitmap bm) {
				// Applied only if the row still shows the game whose URL the icon is tagged with.
				if (bm != null && gi.game_image.equals(vh.iv_game_icon.getTag()))
					vh.iv_game_icon.setImageBitmap(bm);
			}

			// A bitmap the cache supplies before loading is applied right away, without the tag
			// comparison.
			@Override
			public void LoadImageBefore(Bitmap bm) {
				vh.iv_game_icon.setImageBitmap(bm);
			}
		});
		vh.tv_game_name.setText(gi.game_name);
		vh.tv_mainload_table.setText(gi.server_name);
		vh.tv_start_time.setText(gi.server_time);

		// Whatever label is set here is the state read on click; only the exact download text
		// triggers a download.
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
					Logger.msg(TAG, "下载地址：" + gms.get(position).androidurl);
					try {
						// The target file is the download folder plus the file-safe game name plus
						// .apk; a DbException ends in a failure toast.
						DownloadService.getDownloadManager(ctx).addNewDownload(gi.gameid, gi.androidurl, mg.game_name, MyApplication.apkdownload_path + toFileName(mg.game_name) + ".apk", true, true,
								mg.game_image, mg.baoming, null);
					} catch (DbException e) {
						Toast.makeText(ctx, "下载失败！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {

					try {
						// A null launch intent makes addFlags throw; catching NullPointerException
						// triggers notifyDataSetChanged, so every row re-runs the install check.
						// NEW_TASK lets a non-Activity context start the game.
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
	 * Turns / and \ into _ and maps a name of exactly . or .. to _ or __; for example, Sky/War
	 * becomes Sky_War.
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
		TextView tv_start_time;
		TextView tv_mainload_table;
		TextView tv_downloadOrOpen;
	}

}
