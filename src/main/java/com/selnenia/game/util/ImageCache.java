package com.selnenia.game.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** Images by url: memory cache, then a file cache, then the network (GetDataImpl.getImgFromNet). */
public class ImageCache {

	/**
	 * Holds at most 64 bitmaps: sizeOf is not overridden, so the limit counts entries, not bytes.
	 */
	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(64);
	/**
	 * Network results are posted through this, so LoadImageFromIntenet always runs on the main
	 * thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallBack {
		/** The image was cached already: given at once, on the caller's thread. */
		void LoadImageBefore(Bitmap bm);

		/** The image came from the network (null when it failed), on the main thread. */
		void LoadImageFromIntenet(Bitmap bm);
	}

	/** Blocking: cache or network. Call it off the main thread when it may hit the network. */
	public static Bitmap getBitmap(String url, Context ctx) {
		Bitmap bm = getCached(url, ctx);
		// An empty url never reaches the network; it returns null like a miss.
		if (bm != null || TextUtils.isEmpty(url)) {
			return bm;
		}
		InputStream is = GetDataImpl.getInstance(ctx).getImgFromNet(url);
		if (is == null) {
			return null;
		}
		// The download goes to the file cache first and is decoded from there, so a later call
		// finds it on disk even after the memory entry is evicted.
		File file = cacheFile(url, ctx);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			// getCached decodes any file that exists, so a partial copy is removed on any failure.
			file.delete();
			return null;
		}
		bm = BitmapFactory.decodeFile(file.getPath());
		if (bm != null) {
			memory.put(url, bm);
		}
		return bm;
	}

	/** A cached image goes to LoadImageBefore at once; otherwise it is loaded in the background. */
	public static void getBitmap(final String url, final Context ctx, final ImageCallBack callBack) {
		Bitmap bm = getCached(url, ctx);
		if (bm != null) {
			callBack.LoadImageBefore(bm);
			return;
		}
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				// Runs the blocking overload on the shared pool; a null result is still delivered
				// to the callback.
				final Bitmap bm = getBitmap(url, ctx);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.LoadImageFromIntenet(bm);
					}
				});
			}
		});
	}

	private static Bitmap getCached(String url, Context ctx) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Bitmap bm = memory.get(url);
		if (bm == null) {
			// a local path (the saved avatar) is its own file
			File file = url.startsWith("/") ? new File(url) : cacheFile(url, ctx);
			if (file.exists()) {
				bm = BitmapFactory.decodeFile(file.getPath());
				if (bm != null) {
					memory.put(url, bm);
				}
			}
		}
		return bm;
	}

	private static File cacheFile(String url, Context ctx) {
		File dir = new File(ctx.getCacheDir(), "img");
		dir.mkdirs();
		// The url's MD5 gives a fixed-length file name, and equal urls share one file.
		return new File(dir, Md5Util.md5(url));
	}

	public static Bitmap getBitmaFromFile(String path, Context ctx) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/** Saves the bitmap as a PNG in the app's files folder; its path, or null on failure. */
	public static String write2sdcard(Bitmap bm, Context ctx) {
		File dir = ctx.getExternalFilesDir(null);
		if (dir == null) {
			dir = ctx.getFilesDir();
		}
		// The timestamp gives each save a new name, so an earlier file is never overwritten.
		File file = new File(dir, "head_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void deleteFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			new File(path).delete();
		}
	}
}
