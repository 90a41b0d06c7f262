// Stands in for xUtils 2's com.lidroid.xutils.HttpUtils: starts file downloads, at most three at a time.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "HttpUtils download");
		t.setDaemon(true);
		return t;
	});

	/**
	 * GETs url into target, continuing a partial file with a Range request when autoResume.
	 * autoRename is accepted for the callers' signature; the file keeps the target name.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		HttpHandler<File> handler = new HttpHandler<File>(url, new File(target), autoResume, callback);
		POOL.execute(handler);
		return handler;
	}
}
