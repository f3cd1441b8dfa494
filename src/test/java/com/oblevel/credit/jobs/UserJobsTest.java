/*
 * Drives the user screens end to end under Robolectric against the StubServer that setUp brings up
 * through JobSupport. Most tests make a fresh account with newUser, build an activity, type into
 * its fields and click its buttons. They then wait with until for a toast, a dialog or finishing,
 * and check the screen, the next started activity and what the server recorded. Where a screen
 * answers only after a server reply, a check right after a click could still see the old state, so
 * those steps wait first. The last tests check the application's parcel and one detail JSON parser
 * without any screen.
 */
package com.oblevel.credit.jobs;

import static com.oblevel.credit.jobs.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.android.msp.demo.ExternalPartner;
import com.oblevel.credit.MyApplication;
import com.oblevel.credit.R;
import com.oblevel.credit.controler.activity.AboutActivity;
import com.oblevel.credit.controler.activity.ChangePasswordActivity;
import com.oblevel.credit.controler.activity.FeedBackActivity;
import com.oblevel.credit.controler.activity.FunctionIntroductionActivity;
import com.oblevel.credit.controler.activity.HavePackageActivity;
import com.oblevel.credit.controler.activity.InputMonitorActivity;
import com.oblevel.credit.controler.activity.LoginActivity;
import com.oblevel.credit.controler.activity.LogoActivity;
import com.oblevel.credit.controler.activity.MainActivity;
import com.oblevel.credit.controler.activity.PayPackageActivity;
import com.oblevel.credit.controler.activity.RechargeActivity;
import com.oblevel.credit.controler.activity.ShareActivity;
import com.oblevel.credit.controler.activity.UserActivity;
import com.oblevel.credit.credit.model.biz.BrowseBiz;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.utils.SharedPreferencesData;
import com.oblevel.credit.model.entity.PayPackage;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Watched names, user tab, user info, recharge, password, feedback, intro, share, about, push, detail parsers. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

	@Before
	public void setUp() {
		// Runs before each test, so every test talks to the stub server from JobSupport.
		server();
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView, and
	 * NullPointerException if the id is not in the activity's layout.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the EditText content directly, as if typed, without key events.
	 */
	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The avatar the server drew (96 px square), not the default picture. */
	private static boolean serverAvatar(ImageView v) {
		// Only a BitmapDrawable whose bitmap is exactly 96 px wide counts as the server's picture;
		// any other drawable, including a bitmap of another width, gives false.
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 96;
	}

	@Test
	public void addWatchedNames() {
		// newUser gives the phone number of a fresh account, used below to grant a service and to
		// match the saved names.
		String phone = newUser();
		InputMonitorActivity input = Robolectric.buildActivity(InputMonitorActivity.class).setup().get();
		// Two names in one field; with the one-name package granted below, the server takes 王强 and
		// refuses 刘洋, which gives the two toasts checked later.
		type(input, R.id.inputmonitor_search, "王强  刘洋");
		input.findViewById(R.id.inputmonitor_button).performClick();
		// Without a monitor package the click ends in a dialog instead of adding names, and the
		// test waits for it to appear.
		until("packages dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您没有监控权限，是否购买监控套餐？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Intent more = started(PayPackageActivity.class);
		// Each default is the opposite of the expected value, so a missing extra fails the check
		// instead of passing by default.
		assertTrue(more.getBooleanExtra("isM", false));
		assertFalse(more.getBooleanExtra("isA", true));

		// with a monitor package (one name): each name is sent and the server's reply toasted
		StubServer.grantService(phone, 1098);
		// The two names are still in the field after the dialog, so this second click sends both.
		input.findViewById(R.id.inputmonitor_button).performClick();
		// The count reaches two only after both names are answered; the dialog step showed no
		// toast.
		until("two replies", () -> ShadowToast.shownToastCount() == 2);
		assertTrue(ShadowToast.showedToast("添加监控对象成功：王强"));
		assertEquals("监控对象数量已满", ShadowToast.getTextOfLatestToast());
		// After sending, the field is emptied and the saved refresh flag is set.
		assertEquals("", text(input, R.id.inputmonitor_search));
		assertTrue(SharedPreferencesData.loadRefresh());
		// Reads the watched list straight from the server with the arguments 0 and "7", to show
		// that the first name was stored and the refused one was not.
		String names = DoNetAPIManager.getInstance().monitorRequestListPC(0, "7");
		assertTrue(names, names.contains("王强") && !names.contains("刘洋"));

		// a failed request: the network error, not a crash
		type(input, R.id.inputmonitor_search, "李娜");
		// The break lasts only for this click; the finally turns it off even if the wait fails, so
		// later tests get a working server.
		StubServer.broken(true);
		try {
			input.findViewById(R.id.inputmonitor_button).performClick();
			// A third toast, the network error, shows the failure is reported on screen instead of
			// ending in a crash.
			until("error", () -> ShadowToast.shownToastCount() == 3);
		} finally {
			StubServer.broken(false);
		}
		assertEquals("网络异常,请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userTab() {
		String phone = newUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The user tab's views exist only once the tab is shown, so the wait first checks that
		// tv_loginName can be found at all.
		main.findViewById(R.id.main_ll_user).performClick();
		until("user tab", () -> main.findViewById(R.id.tv_loginName) != null && text(main, R.id.tv_loginName).equals(phone));
		// A fresh account has no nickname, and the nickname field shows the phone number instead.
		assertEquals(phone, text(main, R.id.tv_nickName));
		assertTrue(serverAvatar((ImageView) main.findViewById(R.id.iv_user)));

		// The two arrays are parallel: buttons[i] must open screens[i], so a new button needs its
		// screen at the same index.
		int[] buttons = { R.id.user_rl, R.id.btn_userPackage, R.id.btn_havePackage, R.id.btn_changePassword,
				R.id.btn_functionIntroduction, R.id.btn_feedback, R.id.btn_share, R.id.btn_about };
		Class<?>[] screens = { UserActivity.class, PayPackageActivity.class, HavePackageActivity.class, ChangePasswordActivity.class,
				FunctionIntroductionActivity.class, FeedBackActivity.class, ShareActivity.class, AboutActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			started(screens[i]);
		}

		// Logging off asks first; only the positive button opens the login screen, finishes the
		// main screen and clears the saved register flag.
		main.findViewById(R.id.btn_logOff).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出当前帐号吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		started(LoginActivity.class);
		assertTrue(main.isFinishing());
		assertFalse(SharedPreferencesData.loadRegister());
	}

	/** Native graphics, as the start draws, so the cached avatar is decoded for real. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void userInfo() {
		String phone = newUser();
		// Points and balance are granted before the screen is built so its first load shows them:
		// 12.5 renders as "12.5元" and 5 points as "5个".
		StubServer.grantPoints(phone, 5);
		StubServer.grantBalance(phone, 12.5);
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		until("user info", () -> text(user, R.id.user_loginName).equals(phone) && text(user, R.id.user_balance).equals("12.5元")
				&& text(user, R.id.user_credit).equals("5个"));
		assertEquals(phone, text(user, R.id.user_nickName));
		assertTrue(serverAvatar((ImageView) user.findViewById(R.id.user_photo)));
		user.findViewById(R.id.user_rll_recharge).performClick();
		started(RechargeActivity.class);

		// a second visit reads the cached avatar and shows the names again
		UserActivity again = Robolectric.buildActivity(UserActivity.class).setup().get();
		until("second visit", () -> text(again, R.id.user_loginName).equals(phone));
		assertTrue(serverAvatar((ImageView) again.findViewById(R.id.user_photo)));

		// a WeChat user without an avatar (empty headimgurl) still sees the names and the default picture
		SharedPreferencesData.saveLoginType(2);
		SharedPreferencesData.saveUserNickName("微信用户");
		SharedPreferencesData.saveHeardBitmapUrl("");
		UserActivity wx = Robolectric.buildActivity(UserActivity.class).setup().get();
		until("names without avatar", () -> text(wx, R.id.user_loginName).equals(phone));
		assertEquals("微信用户", text(wx, R.id.user_nickName));
		assertEquals(R.drawable.main_user, image((ImageView) wx.findViewById(R.id.user_photo)));
	}

	@Test
	public void recharge() {
		String phone = newUser();
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		// An empty field, "." and "0.1" are each refused with one toast, so the count rises by one
		// per click; only the first toast's text is checked.
		recharge.findViewById(R.id.recharge_button).performClick();
		assertEquals("请输入正确金额！", ShadowToast.getTextOfLatestToast());
		type(recharge, R.id.recharge_money, ".");
		recharge.findViewById(R.id.recharge_button).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		type(recharge, R.id.recharge_money, "0.1");
		recharge.findViewById(R.id.recharge_button).performClick();
		assertEquals(3, ShadowToast.shownToastCount());
		type(recharge, R.id.recharge_money, "20");
		recharge.findViewById(R.id.recharge_button).performClick();
		// A valid amount of 20 opens the payment screen with a PayPackage whose price is written
		// with two decimals, "20.00".
		Intent pay = started(ExternalPartner.class);
		assertEquals("20.00", ((PayPackage) pay.getSerializableExtra("package2")).price);

		// the billing stand-in makes an order on the server and answers unpaid
		ExternalPartner partner = Robolectric.buildActivity(ExternalPartner.class, pay).setup().get();
		until("payment answer", partner::isFinishing);
		// Exactly one order for this user shows getoutTradeNo reached the server with the
		// recharge's price.
		assertEquals(1, StubServer.orders(phone).size());
		assertEquals(RechargeActivity.Recharge_Request_code, shadowOf(partner).getResultCode());
		// receiveResult hands the partner's result code and Intent to the recharge screen; with
		// payStatus left at its default "6001" the screen stays open.
		shadowOf(recharge).receiveResult(pay, shadowOf(partner).getResultCode(), shadowOf(partner).getResultIntent());
		assertFalse(recharge.isFinishing());
	}

	/** Logs in on the login screen, as the app starts, so that the app holds its user. */
	private static void loginScreen(String phone, String password) {
		// LogoActivity is built first so the app's start runs, and the LoginActivity it started is
		// then built from that same Intent.
		Robolectric.buildActivity(LogoActivity.class).setup();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
		type(login, R.id.login_user, phone);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_land_button).performClick();
		// Ends when the main screen has been started after login.
		started(MainActivity.class);
	}

	@Test
	public void changePassword() {
		String phone = newUser();
		// Logs in through the screen so the app holds the user whose password is changed.
		loginScreen(phone, PASSWORD);
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(change, R.id.changepwd_password, PASSWORD);
		// A five-character new password is refused at once with a toast and no wait, before any
		// server reply.
		type(change, R.id.changepwd_password2, "12345");
		change.findViewById(R.id.changepwd_button).performClick();
		assertEquals("新密码长度不足6位，请重新输入", ShadowToast.getTextOfLatestToast());

		// A wrong old password is refused by the server; the toast comes after the reply, and the
		// screen stays open.
		type(change, R.id.changepwd_password, "wrong1");
		type(change, R.id.changepwd_password2, "newpass1");
		change.findViewById(R.id.changepwd_button).performClick();
		until("refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());

		// Only the old password is corrected; newpass1 is still in the second field from the step
		// before.
		type(change, R.id.changepwd_password, PASSWORD);
		change.findViewById(R.id.changepwd_button).performClick();
		until("change", change::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// Direct login calls to the server show that the new password works and the old one no
		// longer does.
		assertTrue(DoNetAPIManager.getInstance().login(phone, "newpass1", "job-test"));
		assertFalse(DoNetAPIManager.getInstance().login(phone, PASSWORD, "job-test"));
	}

	@Test
	public void feedback() {
		newUser();
		FeedBackActivity feed = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// A field of spaces counts as empty: it is refused with a toast and the screen stays.
		type(feed, R.id.feedback_search, "  ");
		feed.findViewById(R.id.feedback_button).performClick();
		until("refusal", () -> "请输入反馈内容".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(feed.isFinishing());

		type(feed, R.id.feedback_search, "查询很快");
		type(feed, R.id.feedback_contact, "qq 12345");
		feed.findViewById(R.id.feedback_button).performClick();
		until("thanks", feed::isFinishing);
		assertEquals("提交成功，感谢您宝贵的意见！", ShadowToast.getTextOfLatestToast());
		// The server's feedback record holds both the content and the contact.
		assertTrue(StubServer.feedback().contains("查询很快 | qq 12345"));
	}

	@Test
	public void functionIntroduction() {
		FunctionIntroductionActivity intro = Robolectric.buildActivity(FunctionIntroductionActivity.class).setup().get();
		// The intro page is loaded into the WebView as the screen is created.
		assertEquals("http://app.example/app/intro", shadowOf((WebView) intro.findViewById(R.id.webviewFunction)).getLastLoadedUrl());
		intro.findViewById(R.id.functionBack).performClick();
		assertTrue(intro.isFinishing());

		Context app = RuntimeEnvironment.getApplication();
		// With no active network the screen shows the network error toast and loads no page, so
		// getLastLoadedUrl stays null.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		intro = Robolectric.buildActivity(FunctionIntroductionActivity.class).setup().get();
		assertEquals("网络异常,请检查网络", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) intro.findViewById(R.id.webviewFunction)).getLastLoadedUrl());
	}

	@Test
	public void share() {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		share.findViewById(R.id.sharewx_button).performClick();
		// Sharing goes through a chooser that wraps an ACTION_SEND whose text is the share_content
		// string.
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(share.getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_TEXT));
		share.findViewById(R.id.shareBack).performClick();
		assertTrue(share.isFinishing());
	}

	@Test
	public void about() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The title and version text come from the screen's layout and resources.
		assertEquals("信用查询", text(about, R.id.textView1));
		assertEquals("版本号：1.0", text(about, R.id.textView2));
		about.findViewById(R.id.aboutBack).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void pushRegistration() {
		// the manifest names MyApplication, whose start registers for push; the login screen does too
		assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
		Robolectric.buildActivity(LogoActivity.class).setup();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Both screens get through their push registration calls, and the visible login button
		// shows the login screen finished its setup.
		assertTrue(login.findViewById(R.id.login_land_button).isShown());

		// the application's global map comes back from a parcel
		HashMap<String, String> types = new HashMap<String, String>();
		types.put("33", "法院公告");
		MyApplication.getInstance().putGlobalData(types);
		Parcel parcel = Parcel.obtain();
		MyApplication.getInstance().writeToParcel(parcel, 0);
		// The parcel must be rewound to 0 after writing, or createFromParcel would start reading
		// at the end.
		parcel.setDataPosition(0);
		assertEquals(types, MyApplication.CREATOR.createFromParcel(parcel).getGlobalData());
	}

	@Test
	public void detailJsonParsers() throws Exception {
		// a missing field stops the parse: what came before stays
		HashMap<String, Object> m = new BrowseBiz().load33ListDetailData(new JSONObject("{PersonName:'张三',Type:'送达'}"));
		// PersonName is read into Title and Type into 类型; the parse stops at the next field, which
		// this object lacks.
		assertEquals(2, m.size());
		assertEquals("张三", m.get("Title"));
		assertEquals("送达", m.get("类型"));
	}
}
