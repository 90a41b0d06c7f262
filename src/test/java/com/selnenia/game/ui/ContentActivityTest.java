package com.selnenia.game.ui;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.game.Host;
import com.selnenia.game.R;
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.stub.StubServer;
import com.selnenia.game.util.SharePrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = Host.start();
	}

	@Test
	public void launchShowsHomeLogsStartLogsInAndOffersUpdate() {
		SharePrefUtil.saveString(RuntimeEnvironment.getApplication(), "login_username", "tester");
		SharePrefUtil.saveString(RuntimeEnvironment.getApplication(), "login_pwd", "123456");
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		Robolectric.buildService(UserInfoService.class, service).create().startCommand(0, 1);
		Host.settle();

		ListView list = (ListView) activity.findViewById(R.id.lv_recommand);
		assertTrue(list.getAdapter().getCount() >= 8);
		assertTrue(((ViewPager) activity.findViewById(R.id.vp_nav_img)).getAdapter().getCount() > 0);
		assertTrue(server.requests.toString().contains("startLog"));
		assertTrue(UserInfoService.isLogin);
		assertEquals("tester", UserInfoService.userinfo.username);

		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		assertEquals("2.0", ((TextView) update.findViewById(R.id.tv_version)).getText().toString());
	}
}
