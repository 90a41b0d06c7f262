/*
 * Robolectric tests of the user settings screen. Each test starts the stub server through Host,
 * logs in as "tester" with "123456", and builds a fresh UserSettingActivity. The helpers drive the
 * screen's clicks and dialogs and capture the activities it starts. The tests then check three
 * sources: server state in StubServer.users, values saved through SharePrefUtil, and the avatar
 * ImageView. They cover password change, logout and avatar picking.
 */
package com.selnenia.game.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.selnenia.game.Host;
import com.selnenia.game.R;
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.stub.StubServer;
import com.selnenia.game.util.ImageCache;
import com.selnenia.game.util.SharePrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.selnenia.game.ui.UserLoginAcitivityTest.logIn;
import static com.selnenia.game.ui.UserLoginAcitivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

	/**
	 * The password tests read this server's users map to see what the server stored after
	 * updatePwd.
	 */
	private StubServer server;
	private UserSettingActivity setting;

	@Before
	public void setUp() throws InterruptedException {
		server = Host.start();
		// This login password, "123456", is the old password the success test passes to
		// changePassword.
		logIn("tester", "123456");
		setting = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
	}

	/**
	 * Clicks tv_rpwd, builds UserRpwdActivity from the intent the settings screen started, fills
	 * the form and submits. Host.settleAfter("updatePwd") runs before it returns, so callers
	 * assert after the StubServer action of that name. That action compares oldpwd with the stored
	 * password and replaces it on a match.
	 */
	private UserRpwdActivity changePassword(String oldpwd, String newpwd) throws InterruptedException {
		setting.findViewById(R.id.tv_rpwd).performClick();
		UserRpwdActivity rpwd = Robolectric.buildActivity(UserRpwdActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		type(rpwd, R.id.et_oldpwd, oldpwd);
		type(rpwd, R.id.et_newpwd, newpwd);
		// Both new-password fields get the same value, so the two password tests differ only in
		// the old password.
		type(rpwd, R.id.et_newpwd2, newpwd);
		rpwd.findViewById(R.id.tv_submit).performClick();
		Host.settleAfter("updatePwd");
		return rpwd;
	}

	private String saved(String key) {
		// Passing "" as the default lets a test tell an unset key apart from a stored path.
		return SharePrefUtil.getString(setting, key, "");
	}

	/**
	 * Opens the rl_paizhao dialog, picks the option with the given id and checks that the dialog
	 * closed. Returns the intent started for result, which a test answers through receiveResult.
	 */
	private Intent pickHeader(int id) {
		setting.findViewById(R.id.rl_paizhao).performClick();
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return shadowOf(setting).getNextStartedActivityForResult().intent;
	}

	private Bitmap shown() {
		// The casts hold only while the avatar ImageView shows a BitmapDrawable; any other
		// drawable fails the test with a ClassCastException.
		return ((BitmapDrawable) ((ImageView) setting.findViewById(R.id.iv_user)).getDrawable()).getBitmap();
	}

	@Test
	public void changePasswordChangesItOnTheServerAndForAutoLogin() throws InterruptedException {
		UserRpwdActivity rpwd = changePassword("123456", "654321");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The stub's updatePwd replaced the stored password, so the server now holds the new one.
		assertEquals("654321", server.users.get("tester").pwd);
		assertEquals("654321", saved("login_pwd"));
		assertTrue(rpwd.isFinishing());
	}

	@Test
	public void wrongOldPasswordFails() throws InterruptedException {
		// "000000" is not tester's password, so the stub's updatePwd answers a=0 and changes
		// nothing.
		UserRpwdActivity rpwd = changePassword("000000", "654321");
		assertEquals("密码修改失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", server.users.get("tester").pwd);
		// On failure the form stays open.
		assertFalse(rpwd.isFinishing());
	}

	@Test
	public void logoutFromTheExitDialog() {
		setting.findViewById(R.id.tv_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(UserInfoService.isLogin);
		assertNull(UserInfoService.userinfo);
		assertEquals("退出登录成功！", ShadowToast.getTextOfLatestToast());
		// Starts UserInfoService after logout and settles, to check that starting the service does
		// not set isLogin back to true.
		Robolectric.buildService(UserInfoService.class).create().startCommand(0, 1);
		Host.settle();
		assertFalse(UserInfoService.isLogin);
	}

	@Test
	public void avatarFromTheCamera() {
		Intent camera = pickHeader(R.id.tv_paizhao);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The bitmap goes back in the "data" extra, where ACTION_IMAGE_CAPTURE puts its thumbnail
		// when no output Uri is given. (8, 8) is the centre of the 16x16 image.
		Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(setting).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(photo, shown());
		// The path saved under login_img must decode back to the red photo, so the avatar was
		// written to a file.
		assertEquals(Color.RED, ImageCache.getBitmaFromFile(saved("login_img"), setting).getPixel(8, 8));
	}

	@Test
	public void avatarFromTheGallery() throws IOException {
		Intent gallery = pickHeader(R.id.tv_inphotos);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/jpeg", gallery.getType());
		// Inserts a MediaStore row and writes a blue 16x16 PNG to it, so the gallery result
		// carries a content Uri that resolves to real bytes.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = setting.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Bitmap picked = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.BLUE);
		OutputStream out = setting.getContentResolver().openOutputStream(uri);
		picked.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(setting).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		Host.settle();
		assertTrue(new File(saved("login_img")).exists());
		assertEquals(Color.BLUE, shown().getPixel(8, 8));
	}

	@Test
	public void galleryPickWithoutAPathKeepsTheAvatar() {
		Intent gallery = pickHeader(R.id.tv_inphotos);
		// Id 99 names a MediaStore row this test never inserts, so the picked Uri resolves to no
		// stored image.
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 99);
		List<Throwable> crashes = new ArrayList<>();
		// Records uncaught exceptions from any thread while the result is handled. The finally
		// block puts the previous handler back so later tests are unaffected.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			shadowOf(setting).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
			Host.settle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Comparing with an empty list prints any captured exceptions when the assertion fails.
		assertEquals(new ArrayList<Throwable>(), crashes);
		// No avatar path was saved, so the key still reads as the "" default.
		assertEquals("", saved("login_img"));
	}
}
