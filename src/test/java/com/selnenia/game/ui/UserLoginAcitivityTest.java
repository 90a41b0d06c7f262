/*
 * Robolectric tests for UserLoginAcitivity and UserRegisterActivity against the stub server. The
 * file also provides the type and logIn helpers that UserCenterActivityTest imports. The
 * assertions cover toasts, UserInfoService's static login state, the password saved in shared
 * preferences under "login_pwd", and the server's users and request log. One test chains
 * registration into login by passing the register screen's result back to the login screen.
 */
package com.selnenia.game.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserLoginAcitivityTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = Host.start();
	}

	/**
	 * Casts the view found by id to EditText and replaces its text.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs in through the login screen, as a user does; returns the screen. */
	static UserLoginAcitivity logIn(Intent intent, String username, String pwd) throws InterruptedException {
		// Types the name and password, taps login, and settles on the "login" call. The screen is
		// returned so callers can check whether it is finishing and what result it set.
		UserLoginAcitivity login = Robolectric.buildActivity(UserLoginAcitivity.class, intent).setup().get();
		type(login, R.id.et_username, username);
		type(login, R.id.et_pwd, pwd);
		login.findViewById(R.id.btn_login).performClick();
		Host.settleAfter("login");
		return login;
	}

	static UserLoginAcitivity logIn(String username, String pwd) throws InterruptedException {
		// Passes no intent, for callers that do not open the screen for a result.
		return logIn(null, username, pwd);
	}

	private static String saved(String key) {
		// The default is an empty string, so "" means nothing was saved.
		return SharePrefUtil.getString(RuntimeEnvironment.getApplication(), key, "");
	}

	@Test
	public void emptyFieldsAreRefused() throws InterruptedException {
		UserLoginAcitivity login = Robolectric.buildActivity(UserLoginAcitivity.class).setup().get();
		type(login, R.id.et_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// An empty name is refused first.
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_username, "tester");
		// A password of a single space is refused as empty too. Neither refusal reaches the
		// server, so its request log stays empty.
		type(login, R.id.et_pwd, " ");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void wrongPasswordIsRefused() throws InterruptedException {
		UserLoginAcitivity login = logIn("tester", "654321");
		assertEquals("登录失败!", ShadowToast.getTextOfLatestToast());
		// A wrong password leaves the user logged out, the screen open and no password saved.
		assertFalse(UserInfoService.isLogin);
		assertFalse(login.isFinishing());
		assertEquals("", saved("login_pwd"));
	}

	@Test
	public void unparsableReplyFailsLogin() throws InterruptedException {
		// An unparsable login reply counts as a failed login.
		server.replies.put("login", "garbage");
		logIn("tester", "123456");
		assertEquals("登录失败!", ShadowToast.getTextOfLatestToast());
		assertFalse(UserInfoService.isLogin);
	}

	@Test
	public void registerThenLoginWithTheNewUser() throws InterruptedException {
		UserLoginAcitivity login = Robolectric.buildActivity(UserLoginAcitivity.class).setup().get();
		login.findViewById(R.id.tv_register).performClick();
		// Register is started for a result, and its intent is reused to build the register screen.
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class, intent).setup().get();
		type(register, R.id.et_username, "newbie");
		type(register, R.id.et_pwd, "abc123");
		type(register, R.id.et_rpwd, "abc123");
		register.findViewById(R.id.btn_register).performClick();
		Host.settleAfter("reg");
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abc123", server.users.get("newbie").pwd);
		assertTrue(register.isFinishing());
		// A successful registration finishes the screen with result code 200.
		assertEquals(200, shadowOf(register).getResultCode());

		// The register result is delivered to the login screen by hand. The screen then holds
		// "newbie", and login succeeds without typing anything more, saving the registered
		// password.
		shadowOf(login).receiveResult(intent, 200, shadowOf(register).getResultIntent());
		assertEquals("newbie", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
		login.findViewById(R.id.btn_login).performClick();
		Host.settleAfter("login");
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(UserInfoService.isLogin);
		assertEquals("newbie", UserInfoService.userinfo.username);
		assertEquals("abc123", saved("login_pwd"));
	}

	@Test
	public void registerWithAnExistingNameFails() throws InterruptedException {
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		type(register, R.id.et_username, "tester");
		type(register, R.id.et_pwd, "abc123");
		type(register, R.id.et_rpwd, "abc123");
		register.findViewById(R.id.btn_register).performClick();
		Host.settleAfter("reg");
		assertEquals("注册失败！请稍候再试！", ShadowToast.getTextOfLatestToast());
		// A taken name is refused by the server: the existing password is unchanged and the screen
		// stays open.
		assertEquals("123456", server.users.get("tester").pwd);
		assertFalse(register.isFinishing());
	}

	@Test
	public void registerWithDifferentPasswordsIsRefused() throws InterruptedException {
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		type(register, R.id.et_username, "newbie");
		type(register, R.id.et_pwd, "abc123");
		type(register, R.id.et_rpwd, "abc124");
		register.findViewById(R.id.btn_register).performClick();
		// Mismatched passwords are refused before any request, so no "newbie" user exists.
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(server.users.containsKey("newbie"));
	}
}
