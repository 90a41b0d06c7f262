/*
 * Binds game entries to home list rows that show icon, name, type with download count and size, a
 * description, and a download-or-open button. Each row's views are cached in a ViewHolder_gameitem
 * on the row tag and rebound on every getView. The button carries its mode in a keyed tag set from
 * the install check, and its click handler reads that tag to queue the apk download or launch the
 * game.
 */
package com.selnenia.game.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.selnenia.game.entity.GameItem;
import com.selnenia.game.ui.MyApplication;
import com.selnenia.game.util.ImageCache;
import com.selnenia.game.util.Logger;
import com.selnenia.game.util.Util;

import java.util.List;

public class MyListAdapter extends BaseAdapter {

	protected static final String TAG = "MyListAdapter";
	private List<GameItem> gis = null;
	LayoutInflater inflater = null;
	private Context ctx;
	private boolean isLvScroll = false;

	public MyListAdapter(List<GameItem> objs, Context ctx) {
		gis = objs;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		return gis == null ? 0 : gis.size();
	}

	@Override
	public Object getItem(int position) {
		return gis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ttw_home_listitem, null);

			ViewHolder_gameitem vh = new ViewHolder_gameitem();
			vh.tv_download = (TextView) convertView.findViewById(R.id.tv_download);
			vh.iv_game_icon = (ImageView) convertView.findViewById(R.id.iv_game_icon);
			vh.tv_game_name = (TextView) convertView.findViewById(R.id.tv_game_name);
			vh.tv_count_size = (TextView) convertView.findViewById(R.id.tv_count_size);
			vh.tv_game_desc = (TextView) convertView.findViewById(R.id.tv_game_desc);

			convertView.setTag(vh);
		}

		final ViewHolder_gameitem vh = (ViewHolder_gameitem) convertView.getTag();
		final GameItem gi = gis.get(position);

		vh.iv_game_icon.setTag(gi.image);
		// Shows the launcher icon first so a recycled row stops showing its previous picture while
		// the new one loads; the URL tag set above lets the callback drop results meant for other
		// entries.
		vh.iv_game_icon.setImageBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher));
		ImageCache.getBitmap(gi.image, ctx, new ImageCache.ImageCallBack() {

			@Override
			public void LoadImageFromIntenet(Bitmap bm) {
				if (bm == null) {
				} else {
					if (vh.iv_game_icon.getTag().toString().equals(gi.image))
						vh.iv_game_icon.setImageBitmap(bm);
				}
			}

			@Override
			public void LoadImageBefore(Bitmap bm) {
				vh.iv_game_icon.setImageBitmap(bm);
			}

		});

		// Builds the info line: type RPG, count 120 and a null size give RPG | 120次下载 | 未知.
		vh.tv_count_size.setText(gi.type + " | " + gi.count + "次下载 | " + (gi.size == null ? "未知" : gi.size));
		vh.tv_game_name.setText(gi.name);
		// The plain tag holds the URL, while the mode sits under the separate key
		// R.string.iv_open, so the two tags do not overwrite each other.
		vh.tv_download.setTag(gi.androidurl);
		vh.tv_game_desc.setText(gi.desc);
		
		// Every bind, scrolling or not, sets the open/download tag for this row's own game, since a
		// recycled row still carries the tag of its last game.
		if (Util.isInstall(ctx, gi.baoming)) {
			vh.tv_download.setTag(R.string.iv_open, "open");// 已下载的
		} else {
			vh.tv_download.setTag(R.string.iv_open, "download");// 未下载的
		}
		

		vh.tv_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (v.getTag(R.string.iv_open).equals("download")) {
					GameItem gi = gis.get(position);
					System.out.println("下载的路劲啊" + gi.androidurl);
					Logger.msg(TAG, "下载地址：" + gis.get(position).androidurl);
					Logger.msg(TAG, "下载存放路径：" + MyApplication.apkdownload_path + toFileName(gi.name) + ".apk");
					try {
						// The entry is read again at click time using the position captured when
						// the row was bound; the file goes to the download folder under the
						// file-safe name plus .apk.
						DownloadService.getDownloadManager(ctx).addNewDownload(gi.gameid, gi.androidurl, gi.name, MyApplication.apkdownload_path + toFileName(gi.name) + ".apk", true, true, gi.image,
								gi.baoming, null);
					} catch (DbException e) {
						Toast.makeText(ctx, "下载失败！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {

					try {
						// If the package has no launch intent, addFlags throws; the
						// NullPointerException handler rebinds the rows so that each mode tag is
						// rechecked.
						Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(gis.get(position).baoming);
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
		convertView.setTag(vh);
		return convertView;
	}

	/**
	 * Same file-name rule as the other list adapters: / and \ become _, and a name of . or ..
	 * becomes _ or __.
	 */
	private static String toFileName(String name) {
		String n = String.valueOf(name).replaceAll("[/\\\\]", "_");
		if (n.equals(".") || n.equals("..")) {
			n = n.replace('.', '_');
		}
		return n;
	}

	private static class ViewHolder_gameitem {
		ImageView iv_game_icon;
		TextView tv_count_size;
		TextView tv_game_name;
		TextView tv_download;
		TextView tv_game_desc;
	}

	public void setIsScroll(boolean flag) {
		isLvScroll = flag;
	}

	/**
	 * Adds the new items in order to the end of the backing list, then refreshes the rows once; a
	 * null argument changes nothing.
	 */
	public void appendList(List<GameItem> giss) {
		if (giss != null) {

			for (int i = 0; i < giss.size(); i++) {
				gis.add(giss.get(i));
			}
			notifyDataSetChanged();
			return;
		}
	}

}
