// Stands in for xUtils 2's com.lidroid.xutils.http.HttpHandler: one file download run on a worker thread, its state,
// and its callback events posted to the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final String url;
	private final File target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;

	public HttpHandler(String url, File target, boolean autoResume, RequestCallBack<T> callBack) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	/** Stops a transfer that has not ended; only onCancelled is delivered after this. */
	public void cancel() {
		if (state != State.SUCCESS && state != State.FAILURE) {
			cancelled = true;
			state = State.CANCELLED;
		}
	}

	@Override
	public void run() {
		if (cancelled) {
			post(State.CANCELLED, 0, 0, null);
			return;
		}
		post(State.STARTED, 0, 0, null);
		HttpURLConnection conn = null;
		try {
			// HttpURLConnection takes the http.proxyHost/http.proxyPort setting.
			conn = (HttpURLConnection) new URL(url).openConnection();
			long have = autoResume && target.exists() ? target.length() : 0;
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			if (!append && code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			long current = append ? have : 0;
			long total = current + conn.getContentLength();
			File dir = target.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target, append);
			try {
				byte[] buf = new byte[8192];
				long last = 0;
				int n;
				while (!cancelled && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					// Progress goes out at most every 200 ms, a fixed interval. xUtils 2 instead
					// spaces onLoading by the RequestCallBack's own rate setting.
					if (now - last >= 200) {
						last = now;
						post(State.LOADING, total, current, null);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (cancelled) {
				post(State.CANCELLED, 0, 0, null);
			} else {
				post(State.LOADING, total, current, null);
				post(State.SUCCESS, 0, 0, null);
			}
		} catch (IOException e) {
			post(cancelled ? State.CANCELLED : State.FAILURE, 0, 0, new HttpException(e.toString()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void post(final State s, final long total, final long current, final HttpException error) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (cancelled && s != State.CANCELLED) {
					return;
				}
				state = s;
				if (callBack == null) {
					return;
				}
				switch (s) {
				case STARTED:
					callBack.onStart();
					break;
				case LOADING:
					callBack.onLoading(total, current, false);
					break;
				case SUCCESS:
					callBack.onSuccess(new ResponseInfo<T>((T) target));
					break;
				case FAILURE:
					callBack.onFailure(error, error.getMessage());
					break;
				case CANCELLED:
					callBack.onCancelled();
					break;
				default:
					break;
				}
			}
		});
	}
}
