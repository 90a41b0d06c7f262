/*
 * Keeps an in-memory list of DownloadInfo records that mirrors the table row for row. The
 * constructor loads every row, addNewDownload inserts one, save rewrites one by _id and
 * removeDownload deletes one. Each running download is an HttpUtils handler whose ManagerCallBack
 * writes each state and progress change into the record and its row, then passes the event to an
 * optional screen callback. getDownloadInfoList returns that same list, so screens read these
 * changes directly. The badge count is recomputed from the list when a download is added, removed
 * or succeeds.
 */
package com.lidroid.xutils.sample.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.ui.MyApplication;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.ThreadPoolManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the game downloads and keeps their records in the "download" table, so the list survives a
 * restart. Downloads that were running when the process ended come back paused.
 */
public class DownloadManager {

	/** Sent when a download has finished. */
	public static final String ACTION_DOWNLOAD = "com.game.ui.recerver_download.action";

	private static final String TABLE = "download";

	/**
	 * Package-visible so DownloadService can compare it with the application context and decide
	 * whether to reuse this manager.
	 */
	final Context ctx;
	private final SQLiteDatabase db;
	/**
	 * Loaded records in _id order, then new ones in the order they were added; the lookups and
	 * getDownloadInfoList hand out these same objects.
	 */
	private final List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
	private final HttpUtils http = new HttpUtils();

	DownloadManager(Context ctx) {
		this.ctx = ctx;
		// Version 1 with an empty onUpgrade, so a schema change needs a new version number and
		// upgrade code, or databases that already exist keep their old columns.
		db = new SQLiteOpenHelper(ctx, "download.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, gameid INTEGER, url TEXT,"
						+ " fileName TEXT, fileSavePath TEXT, image TEXT, baoming TEXT, progress INTEGER,"
						+ " fileLength INTEGER, autoResume INTEGER, autoRename INTEGER, state TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		// Sorting by _id keeps the list in the order downloads were added across restarts.
		Cursor c = db.query(TABLE, null, null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				DownloadInfo info = new DownloadInfo();
				info.id = c.getLong(c.getColumnIndex("_id"));
				info.gameid = c.getInt(c.getColumnIndex("gameid"));
				info.url = c.getString(c.getColumnIndex("url"));
				info.fileName = c.getString(c.getColumnIndex("fileName"));
				info.fileSavePath = c.getString(c.getColumnIndex("fileSavePath"));
				info.image = c.getString(c.getColumnIndex("image"));
				info.baoming = c.getString(c.getColumnIndex("baoming"));
				info.progress = c.getLong(c.getColumnIndex("progress"));
				info.fileLength = c.getLong(c.getColumnIndex("fileLength"));
				// Booleans are stored as 1 or 0 by values, so any other stored number reads back
				// as false.
				info.autoResume = c.getInt(c.getColumnIndex("autoResume")) == 1;
				info.autoRename = c.getInt(c.getColumnIndex("autoRename")) == 1;
				// The column holds an enum name written by values; valueOf throws
				// IllegalArgumentException for any text that is not a State constant.
				info.state = HttpHandler.State.valueOf(c.getString(c.getColumnIndex("state")));
				// Nothing runs a download left unfinished by an earlier process.
				if (info.state == HttpHandler.State.WAITING || info.state == HttpHandler.State.STARTED
						|| info.state == HttpHandler.State.LOADING) {
					// CANCELLED makes the row show as paused; the handler stays null until
					// resumeDownload creates one, so stopDownload does nothing for such a record.
					info.state = HttpHandler.State.CANCELLED;
				}
				infos.add(info);
			}
		} finally {
			c.close();
		}
	}

	public List<DownloadInfo> getDownloadInfoList() {
		return infos;
	}

	/**
	 * Linear search for an exact URL match, returning the first match or null; DownloadFragment
	 * uses it to tell whether an update already has a record.
	 */
	public DownloadInfo getDownloadInfo(String url) {
		for (DownloadInfo info : infos) {
			if (info.url.equals(url)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Same linear search by package name: first match or null.
	 */
	public DownloadInfo getDownloadInfoByPackagename(String baoming) {
		for (DownloadInfo info : infos) {
			if (info.baoming.equals(baoming)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Records and starts a download, reports it to the server (downNum, hence the gameid) and shows
	 * the number of unfinished downloads on the download tab.
	 */
	public void addNewDownload(final int gameid, String url, String fileName, String target, boolean autoResume,
			boolean autoRename, String image, String baoming, RequestCallBack<File> callback) throws DbException {
		DownloadInfo info = new DownloadInfo();
		info.gameid = gameid;
		info.url = url;
		info.fileName = fileName;
		info.fileSavePath = target;
		info.image = image;
		info.baoming = baoming;
		info.autoResume = autoResume;
		info.autoRename = autoRename;
		// WAITING until the handler reports onStart; showCount already counts it as unfinished.
		info.state = HttpHandler.State.WAITING;
		try {
			// The row is inserted before the download starts so that the callback's save has an
			// _id to update; a failed insert throws before anything is added to the list or
			// started.
			info.id = db.insertOrThrow(TABLE, null, values(info));
		} catch (SQLException e) {
			throw new DbException(e);
		}
		infos.add(info);
		// ManagerCallBack.update reads info.handler, so this field has to point at the new handler
		// before its events are handled.
		info.handler = http.download(url, target, autoResume, autoRename, new ManagerCallBack(info, callback));
		// true lets the badge become visible whenever the count is above 0.
		showCount(true);
		// The server report runs on the thread pool, off the caller's thread; its result is not
		// used, and gameid is final so the Runnable can read it.
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				GetDataImpl.getInstance(ctx).SetDownNum(gameid, UserInfoService.agentid, UserInfoService.appid,
						UserInfoService.Imei);
			}
		});
	}

	/**
	 * A record without a handler is left as it is. Otherwise the state is read back from the
	 * handler after cancel, then saved.
	 */
	public void stopDownload(DownloadInfo info) throws DbException {
		if (info.handler != null) {
			info.handler.cancel();
			info.state = info.handler.getState();
			save(info);
		}
	}

	/** Starts the download again, continuing the saved part when it was added with autoResume. */
	public void resumeDownload(DownloadInfo info, RequestCallBack<File> callback) throws DbException {
		// Saved as WAITING before the new handler exists; once info.handler points at the new one,
		// any late events from the old handler fail the check in update.
		info.state = HttpHandler.State.WAITING;
		save(info);
		// A fresh ManagerCallBack goes with the new handler; callback may be null, and then events
		// only update the record.
		info.handler = http.download(info.url, info.fileSavePath, info.autoResume, info.autoRename,
				new ManagerCallBack(info, callback));
	}

	/** Stops the download and drops its record; the file stays. */
	public void removeDownload(DownloadInfo info) throws DbException {
		if (info.handler != null) {
			info.handler.cancel();
		}
		try {
			db.delete(TABLE, "_id=?", new String[] { String.valueOf(info.id) });
		} catch (SQLException e) {
			throw new DbException(e);
		}
		// The record leaves the list only after the row is deleted, so a failed delete throws and
		// keeps both in place.
		infos.remove(info);
		// false: the badge text changes, but the badge is hidden only when the count reaches 0.
		showCount(false);
	}

	/**
	 * Rewrites every column of the row with this _id; an _id with no matching row updates nothing.
	 */
	private void save(DownloadInfo info) throws DbException {
		try {
			db.update(TABLE, values(info), "_id=?", new String[] { String.valueOf(info.id) });
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/**
	 * Fills every column except _id. state is stored by enum name, which the constructor reads
	 * back with valueOf, so info.state must not be null here.
	 */
	private ContentValues values(DownloadInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("gameid", info.gameid);
		cv.put("url", info.url);
		cv.put("fileName", info.fileName);
		cv.put("fileSavePath", info.fileSavePath);
		cv.put("image", info.image);
		cv.put("baoming", info.baoming);
		cv.put("progress", info.progress);
		cv.put("fileLength", info.fileLength);
		cv.put("autoResume", info.autoResume ? 1 : 0);
		cv.put("autoRename", info.autoRename ? 1 : 0);
		cv.put("state", info.state.name());
		return cv;
	}

	/** Writes the number of unfinished downloads on the tab badge; shows it for a new one, hides it at 0. */
	private void showCount(boolean isNew) {
		// Static view that stays null until the bottom bar sets it; until then the count is
		// skipped entirely.
		TextView tv = MyApplication.tv_download_count;
		if (tv == null) {
			return;
		}
		int count = 0;
		for (DownloadInfo info : infos) {
			// Every state except SUCCESS counts, so paused and failed downloads stay in the badge.
			// Example: three records, one of them SUCCESS, give 2.
			if (info.state != HttpHandler.State.SUCCESS) {
				count++;
			}
		}
		tv.setText(String.valueOf(count));
		// A new download can make the badge appear; in every other case it is only hidden at 0, so
		// removing or finishing a download never reveals a hidden badge.
		if (isNew || count == 0) {
			tv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The callback of every download handler: keeps the record up to date and passes each event on to
	 * the screen's callback (baseCallBack), which screens may set later.
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private final DownloadInfo info;
		private RequestCallBack<File> baseCallBack;

		ManagerCallBack(DownloadInfo info, RequestCallBack<File> baseCallBack) {
			this.info = info;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		/** Records the state unless a later resume has replaced this handler; false then. */
		private boolean update(HttpHandler.State state) {
			// Each resume creates a new handler with a new ManagerCallBack. Events from an old one
			// fail this check and are neither saved nor forwarded.
			if (info.handler.getRequestCallBack() != this) {
				return false;
			}
			info.state = state;
			try {
				save(info);
			} catch (DbException e) {
				// A failed write is only logged: the in-memory state has already changed and the
				// event is still forwarded.
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onStart() {
			if (update(HttpHandler.State.STARTED) && baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// The sizes are copied before the check, so a stale callback still changes progress in
			// memory, but only the current callback saves it.
			info.fileLength = total;
			info.progress = current;
			// Every progress event rewrites the whole row, not just the two size columns.
			if (update(HttpHandler.State.LOADING) && baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// The badge update and the ACTION_DOWNLOAD broadcast happen only for the current
			// handler; the Intent carries no extras.
			if (update(HttpHandler.State.SUCCESS)) {
				showCount(false);
				ctx.sendBroadcast(new Intent(ACTION_DOWNLOAD));
				if (baseCallBack != null) {
					baseCallBack.onSuccess(responseInfo);
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (update(HttpHandler.State.FAILURE) && baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			if (update(HttpHandler.State.CANCELLED) && baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}
}
