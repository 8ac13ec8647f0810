/*
 * Drives the login, community choice, password and settings screens through Robolectric against
 * the StubServer that AppTestBase starts. It checks toasts, the next started activities, the saved
 * preferences and the requests the server received. The helpers chain the screens: login types and
 * taps, loggedIn waits for the choice screen and builds it, and settled waits until MainActivity's
 * lists are filled. The tests rely on the server's accounts: TEL with password 123456 and one
 * community, and TEL2 with 654321 and two.
 */
package com.lordarel.lzwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordarel.lzwy.activity.FogetPwdActivity;
import com.lordarel.lzwy.activity.LoginActivity;
import com.lordarel.lzwy.activity.MainActivity;
import com.lordarel.lzwy.activity.SelectHomeActivity;
import com.lordarel.lzwy.activity.SetPassWordActivity;
import com.lordarel.lzwy.activity.SettingActivity;
import com.lordarel.lzwy.activity.TelCodeActivity;
import com.lordarel.lzwy.utils.MyWay;
import com.lordarel.lzwy.utils.PreferencesUtils;
import com.lordarel.managerlz.R;
import com.umeng.message.UmengRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Login, the community choice, the forgotten and the changed password, and the settings. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTestBase {
	/**
	 * Mobiles the server accepts; 13900000009 below is one it refuses to send a code to.
	 */
	private static final String TEL = "13800000001", TEL2 = "13800000002";

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String pref(String key) {
		return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), key);
	}

	/** Opens the login, types the mobile and password and taps login. */
	private static LoginActivity login(String tel, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etTel, tel);
		type(login, R.id.etPwd, pwd);
		// The tap only starts the login; the reply comes back on the app's threads, so callers
		// that need the result must wait for it.
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/** Logs in and returns the community choice it opens. */
	private static SelectHomeActivity loggedIn(String tel, String pwd) throws Exception {
		LoginActivity login = login(tel, pwd);
		// waitUntil idles the main looper so the reply can be handled; peek leaves the intent
		// queued for next() to take.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertTrue(login.isFinishing());
		return next(login, SelectHomeActivity.class);
	}

	/** Waits until the main screen has its index and its contacts from the server. */
	private static MainActivity settled(MainActivity main) throws Exception {
		// Non-null adapters on both lists are taken as the sign that the index and contacts
		// replies have been handled.
		waitUntil(() -> ((PullToRefreshListView) main.findViewById(R.id.listview)).getRefreshableView().getAdapter() != null
				&& ((ExpandableListView) main.findViewById(R.id.right_list)).getExpandableListAdapter() != null);
		return main;
	}

	@Test
	public void loginWithOneCommunityOpensItsMainScreen() throws Exception {
		SelectHomeActivity select = loggedIn(TEL, "123456");
		assertEquals("android", server.lastParams("userlogin").get("clienttype"));
		// The Umeng registration id reaches the server as the device token at login.
		assertEquals(UmengRegistrar.getRegistrationId(select), server.lastDeviceToken());
		// The login reply goes to the choice screen as its "data" extra; with one community it
		// opens MainActivity by itself, without a tap.
		assertTrue(select.getIntent().getStringExtra("data").contains("王建国"));
		MainActivity main = settled(next(select, MainActivity.class));
		assertTrue(select.isFinishing());
		assertEquals("阳光花园", text(main, R.id.center));
		assertEquals("王建国", text(main, R.id.name));
		assertEquals("客服部", text(main, R.id.deptname));
		assertEquals("1001", pref("userid"));
		// The kept "pwd" is MyWay.hashPwd salted with the returned userid, not the typed text.
		assertEquals(MyWay.hashPwd("123456", "1001"), pref("pwd"));
		assertEquals("101", pref("commid"));
		assertEquals("阳光花园", pref("commname"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswordAndClearsAndShows() throws Exception {
		login(TEL, "");
		login("", "123456");
		// Both empty-field taps are refused on the device: two toasts, and no request reaches the
		// server.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("不能有空项！", toast());
		assertTrue(server.requests().isEmpty());

		LoginActivity login = login(TEL, "654321");
		waitForToast("账号或密码错误");
		// getNextStartedActivity consumes the intent; null shows the refused login opened nothing
		// and stays open.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		EditText pwd = login.findViewById(R.id.etPwd);
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		login.findViewById(R.id.show).performClick();
		assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		login.findViewById(R.id.show).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		// Clear empties only the mobile field; the password is kept.
		login.findViewById(R.id.clear).performClick();
		assertEquals("", text(login, R.id.etTel));
		assertEquals("654321", pwd.getText().toString());
	}

	@Test
	public void choiceListsCommunitiesAndOpensTheTappedOne() throws Exception {
		SelectHomeActivity select = loggedIn(TEL2, "654321");
		// With two communities nothing starts until a row is tapped.
		assertNull(shadowOf(select).peekNextStartedActivity());
		ListView list = select.findViewById(R.id.listview);
		// The icons arrive later from the app's threads, so the wait also requires each row's
		// corner colour to match its community's picture.
		waitUntil(() -> list.getChildCount() == 2
				&& pixel((ImageView) list.getChildAt(0).findViewById(R.id.icon)) == 0xFFF4A300
				&& pixel((ImageView) list.getChildAt(1).findViewById(R.id.icon)) == 0xFF2E8B57);
		assertEquals("阳光花园", ((TextView) list.getChildAt(0).findViewById(R.id.house)).getText().toString());
		assertEquals("翠湖苑", ((TextView) list.getChildAt(1).findViewById(R.id.house)).getText().toString());

		// Position 1 chooses the second community, so its ids 1002 and 102 are what must be saved
		// and sent.
		list.performItemClick(list.getChildAt(1), 1, 0);
		MainActivity main = settled(next(select, MainActivity.class));
		assertTrue(select.isFinishing());
		assertEquals("翠湖苑", text(main, R.id.center));
		assertEquals("1002", pref("userid"));
		assertEquals("102", pref("commid"));
		assertEquals("翠湖苑", pref("commname"));
		assertEquals("102", server.lastParams("getIndex").get("commid"));

		// A fresh choice screen built from the same intent; its left button leads back to login
		// and closes the screen.
		SelectHomeActivity again = Robolectric.buildActivity(SelectHomeActivity.class, select.getIntent()).setup().get();
		again.findViewById(R.id.left).performClick();
		next(again, LoginActivity.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void forgottenPasswordIsSetAnewThroughTheCode() throws Exception {
		// The typed mobile is carried over into the code screen's field.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etTel, TEL);
		login.findViewById(R.id.forget_pwd).performClick();
		TelCodeActivity tel = next(login, TelCodeActivity.class);
		assertEquals(TEL, text(tel, R.id.etTel));

		tel.findViewById(R.id.code).performClick();
		waitForToast("短信已发送！");
		// captchaFor reads the code the server issued for this mobile.
		String code = server.captchaFor(TEL);
		// A countdown starts at 299 s; while it runs the button is selected, and a second tap
		// sends nothing, so the count of requests stays at 1.
		waitUntil(() -> "299秒后重发".equals(text(tel, R.id.code)));
		assertTrue(tel.findViewById(R.id.code).isSelected());
		tel.findViewById(R.id.code).performClick();
		assertEquals(1, server.requests().size());

		type(tel, R.id.etCode, code);
		tel.findViewById(R.id.right).performClick();
		waitForToast("验证成功！");
		FogetPwdActivity set = next(tel, FogetPwdActivity.class);
		assertTrue(tel.isFinishing());
		assertEquals(View.GONE, set.findViewById(R.id.top).getVisibility());
		type(set, R.id.pwd0, "abc123");
		type(set, R.id.pwd1, "abc123");
		set.findViewById(R.id.right).performClick();
		waitForToast("修改成功！");
		assertTrue(set.isFinishing());
		// The server now holds the new password as text, so the old one is refused at the next
		// login and the new one accepted.
		assertEquals("abc123", server.passwordOf(TEL));

		login(TEL, "123456");
		waitForToast("账号或密码错误");
		loggedIn(TEL, "abc123");
	}

	@Test
	public void forgottenPasswordRules() throws Exception {
		// Ten digits fails the check. 12800000001 is also refused below although it has eleven, so
		// the check looks at more than the length.
		Intent intent = new Intent().putExtra("tel", "1380000000");
		TelCodeActivity tel = Robolectric.buildActivity(TelCodeActivity.class, intent).setup().get();
		tel.findViewById(R.id.code).performClick();
		assertEquals("请输入有效的手机号码", toast());
		type(tel, R.id.etTel, "12800000001");
		tel.findViewById(R.id.right).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("请输入有效的手机号码", toast());
		type(tel, R.id.etTel, TEL);
		tel.findViewById(R.id.right).performClick();
		assertEquals("请输入手机验证码", toast());
		// None of the refusals so far sent a request; the checks run on the device.
		assertTrue(server.requests().isEmpty());
		// 000000 is not an issued code, so the server refuses it.
		type(tel, R.id.etCode, "000000");
		tel.findViewById(R.id.right).performClick();
		waitForToast("验证失败！");
		assertNull(shadowOf(tel).getNextStartedActivity());
		type(tel, R.id.etTel, "13900000009");
		tel.findViewById(R.id.code).performClick();
		waitForToast("短信发送失败！");
		// After a failed send the button shows its first text again, so no countdown was started.
		assertEquals("获取验证码", text(tel, R.id.code));

		// Starts the new-password screen directly, with the extras the code screen would pass.
		intent = new Intent().putExtra("tel", TEL).putExtra("code", "000000");
		FogetPwdActivity set = Robolectric.buildActivity(FogetPwdActivity.class, intent).setup().get();
		// Each case holds the new password, its repeat and the expected toast: empty, under six
		// characters, not matching.
		String[][] cases = { { "", "abc123", "新密码不能为空！" }, { "abc12", "abc12", "新密码不能少于6位！" },
				{ "abc123", "abc124", "两次输入不一致！" } };
		for (String[] c : cases) {
			type(set, R.id.pwd0, c[0]);
			type(set, R.id.pwd1, c[1]);
			set.findViewById(R.id.right).performClick();
			assertEquals(c[2], toast());
		}
		// Only the earlier code check and SMS send reached the server; the three refused cases
		// sent nothing.
		assertEquals(2, server.requests().size());
		// pwd0 still holds abc123 from the last case, so the two now match. The server refuses the
		// code 000000, and the password stays as it was.
		type(set, R.id.pwd1, "abc123");
		set.findViewById(R.id.right).performClick();
		waitForToast("修改失败！");
		assertFalse(set.isFinishing());
		assertEquals("123456", server.passwordOf(TEL));
	}

	@Test
	public void passwordChangedInSettingsHoldsAtTheNextLogin() throws Exception {
		MainActivity main = settled(next(loggedIn(TEL, "123456"), MainActivity.class));
		main.findViewById(R.id.action5).performClick();
		SettingActivity settings = next(main, SettingActivity.class);
		settings.findViewById(R.id.action0).performClick();
		SetPassWordActivity set = next(settings, SetPassWordActivity.class);
		type(set, R.id.pwd, "123456");
		type(set, R.id.pwd0, "xyz&7890");
		type(set, R.id.pwd1, "xyz&7890");
		set.findViewById(R.id.right).performClick();
		waitForToast("修改成功！");
		assertTrue(set.isFinishing());
		// resetpwd carries the logged-in user's id.
		assertEquals("1001", server.lastParams("resetpwd").get("userid"));
		// The kept digest follows the new password, so later local checks of the old password use
		// it.
		assertEquals(MyWay.hashPwd("xyz&7890", "1001"), pref("pwd"));
		assertEquals("xyz&7890", server.passwordOf(TEL));
		loggedIn(TEL, "xyz&7890");
	}

	@Test
	public void passwordChangeRules() throws Exception {
		// Sets up a login without the server: saveLogin writes the ids, and the digest is written
		// by hand because SetPassWordActivity checks the old password against it.
		saveLogin("999", "101");
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "pwd", MyWay.hashPwd("123456", "999"));
		SetPassWordActivity set = Robolectric.buildActivity(SetPassWordActivity.class).setup().get();
		// Each case holds the old password, the new one, the repeat and the expected toast; all
		// are refused on the device.
		String[][] cases = { { "123457", "abcdef", "abcdef", "旧密码错误" }, { "123456", "", "abcdef", "新密码不能为空" },
				{ "123456", "abcde", "abcde", "新密码少于6位" }, { "123456", "abcdef", "abcdeg", "新密码不一致" },
				{ "123456", "123456", "123456", "新旧密码一致" } };
		for (String[] c : cases) {
			type(set, R.id.pwd, c[0]);
			type(set, R.id.pwd0, c[1]);
			type(set, R.id.pwd1, c[2]);
			set.findViewById(R.id.right).performClick();
			assertEquals(c[3], toast());
		}
		assertTrue(server.requests().isEmpty());
		// The old password field still holds 123456 from the last case. With a valid new password
		// the request goes out, and the server refuses it for user 999, so the kept digest is
		// unchanged.
		type(set, R.id.pwd0, "abcdef");
		type(set, R.id.pwd1, "abcdef");
		set.findViewById(R.id.right).performClick();
		waitForToast("修改错误！");
		assertFalse(set.isFinishing());
		assertEquals(MyWay.hashPwd("123456", "999"), pref("pwd"));
	}

	@Test
	public void settingsShowTheVersionAndLogoutLeadsBackToLogin() throws Exception {
		saveLogin("1001", "101");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = settled(controller.get());
		main.findViewById(R.id.action5).performClick();
		SettingActivity settings = next(main, SettingActivity.class);
		// Shows the app's versionName after the fixed prefix.
		assertEquals("版本 1.0", text(settings, R.id.version));
		settings.findViewById(R.id.left).performClick();
		assertTrue(settings.isFinishing());
		// A restart cycle runs onRestart; with the userid still set, nothing is started.
		controller.pause().stop().restart().resume();
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.action5).performClick();
		settings = next(main, SettingActivity.class);
		settings.findViewById(R.id.logout).performClick();
		assertTrue(settings.isFinishing());
		assertEquals("", pref("userid"));
		// After logout the userid is "", so the next restart sends MainActivity to LoginActivity
		// and closes it.
		controller.pause().stop().restart().resume();
		next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
	}
}
