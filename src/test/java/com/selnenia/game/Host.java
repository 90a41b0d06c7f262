package com.selnenia.game;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.stub.StubServer;
import com.selnenia.game.util.GetDataImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in tests: a fresh process state, the server stand-in, the network switch and time to settle. */
public final class Host {

	private Host() {
	}

	/** Call first in each test: the stand-in reset, and the app's process-wide state as a new process has it. */
	public static StubServer start() {
		StubServer server = StubServer.start();
		server.reset();
		ReflectionHelpers.setStaticField(GetDataImpl.class, "getdataImpl", null);
		UserInfoService.userinfo = null;
		UserInfoService.isLogin = false;
		return server;
	}

	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	public static void online() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
	}

	/** Runs the main looper while background work goes on, until it has been quiet for a while (10 s at most). */
	public static void settle() {
		int requests = -1;
		int quiet = 0;
		for (int i = 0; i < 500 && quiet < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			int now = StubServer.start().requests.size();
			quiet = now == requests ? quiet + 1 : 0;
			requests = now;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
