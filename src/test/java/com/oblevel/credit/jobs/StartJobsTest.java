/*
 * Covers start-up and sign-in under Robolectric: the guide pager, the splash, phone login, auto
 * login, registration, and QQ and WeChat login. Each activity is built from the Intent its
 * predecessor started, taken from started(...), so the tests follow the screens in the order the
 * app opens them. setUp fixes the device ID before any activity runs. Login state carried between
 * screens lives in SharedPreferencesData, which the tests read back. The Intent that opens
 * MainActivity carries loginType 1, 2 or 3 for phone, QQ or WeChat login.
 */
package com.oblevel.credit.jobs;

import static com.oblevel.credit.jobs.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevel.credit.R;
import com.oblevel.credit.controler.activity.GuideActivity;
import com.oblevel.credit.controler.activity.LoginActivity;
import com.oblevel.credit.controler.activity.LogoActivity;
import com.oblevel.credit.controler.activity.MainActivity;
import com.oblevel.credit.controler.activity.RegisterActivity;
import com.oblevel.credit.credit.utils.SharedPreferencesData;
import com.oblevel.credit.qqapi.QQEntryActivity;
import com.oblevel.credit.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendAuth;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Guide, splash, login, auto login, register, QQ and WeChat login. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	/**
	 * Stored as the secure ANDROID_ID in setUp; splash checks that it is copied into
	 * SharedPreferencesData.
	 */
	private static final String DEVICE = "a1b2c3d4e5f60718";

	@Before
	public void setUp() {
		server();
		// Runs before any activity is built, because LogoActivity has read the device ID by the
		// time its setup returns.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
	}

	/** Splash, then the login screen it opens, as the app starts. */
	private LoginActivity loginScreen() {
		// Only the splash's setup matters here; the login screen comes from the Intent that the
		// splash starts.
		Robolectric.buildActivity(LogoActivity.class).setup();
		return Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
	}

	private static void type(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.login_user)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_land_button).performClick();
	}

	@Test
	public void firstLaunchGuide() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		ImageView dot1 = (ImageView) guide.findViewById(R.id.iv_guide1), dot2 = (ImageView) guide.findViewById(R.id.iv_guide2);
		View button = guide.findViewById(R.id.button_gudie);
		// Two pages. On the first, dot1 shows a2 and dot2 shows a3, and the entry button is
		// hidden.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(R.drawable.a2, image(dot1));
		assertEquals(R.drawable.a3, image(dot2));
		assertFalse(button.isShown());

		// Moving to page 1 swaps the two dot drawables and shows the button, which appears only on
		// the last page.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.a3, image(dot1));
		assertEquals(R.drawable.a2, image(dot2));
		assertTrue(button.isShown());
		button.performClick();
		started(LogoActivity.class);
		assertTrue(guide.isFinishing());

		// A second guide goes straight on to the splash and finishes, so the guide is shown only
		// once.
		GuideActivity later = Robolectric.buildActivity(GuideActivity.class).setup().get();
		started(LogoActivity.class);
		assertTrue(later.isFinishing());
	}

	@Test
	public void splash() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertEquals(DEVICE, SharedPreferencesData.loadDeviceId());
		// Nothing is started while setup runs; the login start comes afterwards, and the splash
		// finishes along with it.
		assertNull(shadowOf(logo).getNextStartedActivity());
		assertFalse(logo.isFinishing());
		started(LoginActivity.class);
		assertTrue(logo.isFinishing());
	}

	@Test
	public void loginWithPhoneAndPassword() {
		String phone = newUser();
		LoginActivity login = loginScreen();
		EditText user = (EditText) login.findViewById(R.id.login_user), password = (EditText) login.findViewById(R.id.login_password);

		type(login, phone, "wrong-password");
		until("refusal", () -> "登录失败,请检查账户或密码".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// After the refusal toast, the password field must be empty and the login form still
		// shown.
		assertEquals("", password.getText().toString());
		assertTrue(login.findViewById(R.id.login_layout_login).isShown());

		password.setText("x");
		login.findViewById(R.id.login_showpwd).performClick();
		// With a password typed and shown, the delete button clears both the password and the user
		// name.
		login.findViewById(R.id.login_delete).performClick();
		assertEquals("", password.getText().toString());
		assertEquals("", user.getText().toString());

		type(login, phone, PASSWORD);
		Intent main = started(MainActivity.class);
		// loginType 1 marks a phone and password login.
		assertEquals(1, main.getIntExtra("loginType", 0));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
	}

	@Test
	public void autoLogin() {
		String phone = newUser();
		type(loginScreen(), phone, PASSWORD);
		started(MainActivity.class);

		// the next start logs in by itself with the stored password
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		started(MainActivity.class);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(again.isFinishing());
		assertEquals(phone, SharedPreferencesData.loadLoginName());

		// a start without network turns auto login off; back with network the screen waits for the user
		ConnectivityManager cm = (ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		// The original NetworkInfo is kept so connectivity can be restored after the offline
		// start.
		net.setActiveNetworkInfo(null);
		ActivityController<LoginActivity> off = Robolectric.buildActivity(LoginActivity.class).setup();
		assertEquals("网络异常,请检查网络", ShadowToast.getTextOfLatestToast());
		net.setActiveNetworkInfo(info);
		off.pause().resume();
		settle(500);
		// Even with the network back after pause and resume, the screen must still be open after
		// settle(500), so auto login stays off.
		assertFalse(off.get().isFinishing());

		// logging out erases the stored password, and the login screen waits for the user
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_ll_user).performClick();
		until("user tab", () -> main.findViewById(R.id.btn_logOff) != null);
		main.findViewById(R.id.btn_logOff).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the log-off dialog starts the login screen. The stored password is then null,
		// but the user name is still prefilled.
		LoginActivity out = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
		assertNull(SharedPreferencesData.loadLoginPwd());
		settle(500);
		assertFalse(out.isFinishing());
		assertEquals(phone, ((EditText) out.findViewById(R.id.login_user)).getText().toString());
	}

	@Test
	public void register() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_land_register).performClick();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, started(RegisterActivity.class)).setup().get();
		EditText tel = (EditText) reg.findViewById(R.id.register_login_tel), code = (EditText) reg.findViewById(R.id.register_login_msg),
				password = (EditText) reg.findViewById(R.id.register_login_password);
		TextView getMsg = (TextView) reg.findViewById(R.id.register_login_getMsg);
		View button = reg.findViewById(R.id.register_login_register_button);

		tel.setText("2345678901");
		// A ten-digit number starting with 2 is refused before any code is sent.
		getMsg.performClick();
		assertEquals("请输入正确电话号码", ShadowToast.getTextOfLatestToast());

		// "15" plus a zero-padded 9-digit number gives an 11-digit phone; for example, nextInt
		// 4217 gives 15000004217. The number therefore varies from run to run.
		String phone = "15" + String.format("%09d", ThreadLocalRandom.current().nextInt(1000000000));
		tel.setText(phone);
		getMsg.performClick();
		until("SMS code", () -> getMsg.getText().toString().endsWith("秒后重新获取")
				&& "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// Both the countdown text and the sent toast must appear before the code is read back from
		// StubServer.
		String sms = StubServer.lastSms(phone);

		password.setText("12345");
		code.setText(sms);
		button.performClick();
		// Each failed attempt carries exactly one error: first a 5-character password with the
		// right code, then a valid password with a wrong code.
		assertEquals("密码长度不足6位，请重新输入", ShadowToast.getTextOfLatestToast());
		password.setText(PASSWORD);
		code.setText("123");
		button.performClick();
		assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());

		code.setText(sms);
		button.performClick();
		Intent back = started(LoginActivity.class);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.isFinishing());
		// the login screen it returns to logs in with the new account by itself
		Robolectric.buildActivity(LoginActivity.class, back).setup();
		// loginType 1 again, the same as a typed phone login.
		assertEquals(1, started(MainActivity.class).getIntExtra("loginType", 0));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qqLogin() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_land_buttonQQ).performClick();
		QQEntryActivity qq = Robolectric.buildActivity(QQEntryActivity.class, started(QQEntryActivity.class)).setup().get();
		// QQ login gives loginType 2 on the Intent, finishes both the entry and login screens, and
		// stores login type 1.
		assertEquals(2, started(MainActivity.class).getIntExtra("loginType", 0));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(qq.isFinishing());
		assertTrue(login.isFinishing());
		assertEquals(1, SharedPreferencesData.loadLoginType());
	}

	@Test
	public void weChatLogin() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_land_buttonWX).performClick();
		WXEntryActivity request = Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup().get();
		// The first entry activity only sends the auth request and then finishes.
		assertTrue(request.isFinishing());
		// WeChat answers by starting the entry activity again with its response
		WXEntryActivity answer = Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup().get();
		// The answer yields loginType 3 on the MainActivity Intent, while SharedPreferencesData
		// stores 2.
		assertEquals(3, started(MainActivity.class).getIntExtra("loginType", 0));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(answer.isFinishing());
		assertTrue(login.isFinishing());
		assertEquals(2, SharedPreferencesData.loadLoginType());
	}

	@Test
	public void weChatLoginRefusedCode() {
		loginScreen().findViewById(R.id.login_land_buttonWX).performClick();
		started(WXEntryActivity.class);
		// WeChat answers with a code that the OAuth service refuses (e.g. expired)
		WXEntryActivity answer = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("isTrue", false)).setup().get();
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.token = "expired";
		// onResp is called directly with a response whose token is expired. The flow must return
		// to LoginActivity with a 登录失败 toast and finish the entry activity.
		answer.onResp(resp);
		started(LoginActivity.class);
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertTrue(answer.isFinishing());
	}
}
