package com.selnenia.game.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class NetworkImpl {

	public static boolean isNetWorkConneted(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network (null info) counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * A client honouring the proxy setting (http.proxyHost/http.proxyPort); null when offline. The server's
	 * addresses are all http, so only plain sockets are registered (the platform's own org.apache.http.conn.ssl
	 * classes differ from httpclient 4.5's).
	 */
	public static HttpClient getHttpClient(Context ctx) {
		if (!isNetWorkConneted(ctx)) {
			return null;
		}
		// useSystemProperties makes the client read http.proxyHost and http.proxyPort. Each call
		// builds a new client with its own connection pool.
		return HttpClientBuilder.create().useSystemProperties()
				.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}
}
