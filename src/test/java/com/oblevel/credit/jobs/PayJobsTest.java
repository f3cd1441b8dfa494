/*
 * Drives the package purchase screens end to end under Robolectric against StubServer, building
 * each activity from the Intent the previous screen started, as returned by started(...). Each
 * test begins with server() and the phone returned by newUser(), and later StubServer grants and
 * lookups take that phone as their key. payScreen and pay chain the package list, the pay screen
 * and a payment choice, and four of the seven tests reach a payment screen through them.
 * Asynchronous screen updates are awaited with until(...) before asserting, and server state is
 * checked afterwards through DoNetAPIManager.
 */
package com.oblevel.credit.jobs;

import static com.oblevel.credit.jobs.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.msp.demo.ExternalPartner;
import com.ellebex.app.news.view.pullrefresh.PullToRefreshListView;
import com.oblevel.credit.R;
import com.oblevel.credit.controler.activity.BalancePayActivity;
import com.oblevel.credit.controler.activity.BrowseInformationActivity;
import com.oblevel.credit.controler.activity.CreditsPayActivity;
import com.oblevel.credit.controler.activity.HavePackageActivity;
import com.oblevel.credit.controler.activity.PackageInfoActivity;
import com.oblevel.credit.controler.activity.PayActivity;
import com.oblevel.credit.controler.activity.PayPackageActivity;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.utils.SharedPreferencesData;
import com.oblevel.credit.model.entity.Browse;
import com.oblevel.credit.model.entity.PayPackage;
import com.oblevel.credit.model.entity.UserService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Package list, pay, credits, balance and Alipay pay, my packages, package history. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
	/**
	 * Formatted once when the class loads, in the default time zone, to match the start and view
	 * dates that the screens show for records created during a test.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	/**
	 * Set in setUp for each test; the key for StubServer grants and order lookups.
	 */
	private String phone;

	@Before
	public void setUp() {
		server();
		phone = newUser();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The rows of an expandable list once its adapter is set. */
	private static List<String> groupRows(ExpandableListView list) {
		// The wait needs both a set adapter and at least one row, because right after setup the
		// adapter may be unset or still empty.
		until("list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return rows(list);
	}

	/** Taps child c of group g, expanding the group first. */
	private static void clickChild(ExpandableListView list, int g, int c) {
		// Expanding first is required, since a child of a collapsed group does not map to a
		// visible flat row. For g = 0 and c = 0, the packed position maps to flat row 1, just
		// under group row 0; packageList relies on this when it reads rows(list).get(1).
		list.expandGroup(g);
		clickRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
	}

	/** The pay screen of child c of group g of the full package list. */
	private static PayActivity payScreen(int g, int c) {
		// Built without extras, so the list holds all four groups that packageList asserts; g and
		// c index into that full list.
		PayPackageActivity packages = Robolectric.buildActivity(PayPackageActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) packages.findViewById(R.id.elist);
		groupRows(list);
		clickChild(list, g, c);
		// The pay screen is built from the Intent that the child tap started, so it receives the
		// chosen package exactly as the list passed it.
		return Robolectric.buildActivity(PayActivity.class, started(PayActivity.class)).setup().get();
	}

	/** Picks a way to pay and taps pay; returns what it started. */
	private static Intent pay(PayActivity pay, int radio, Class<?> screen) {
		// The radio is checked before the pay tap. The pay test shows that the screen started
		// follows whichever radio was picked last on the same PayActivity.
		pay.findViewById(radio).performClick();
		pay.findViewById(R.id.button_pay).performClick();
		return started(screen);
	}

	@Test
	public void packageList() {
		PayPackageActivity all = Robolectric.buildActivity(PayPackageActivity.class).setup().get();
		assertEquals(Arrays.asList("基础查询套餐", "风险监控套餐", "单位（基础版）套餐", "个人（基础版）套餐"),
				groupRows((ExpandableListView) all.findViewById(R.id.elist)));

		// All four flags are given explicitly; with only isM true, the list narrows to the single
		// monitor group.
		Intent only = new Intent().putExtra("isA", false).putExtra("isS", false).putExtra("isC", false).putExtra("isM", true);
		PayPackageActivity monitor = Robolectric.buildActivity(PayPackageActivity.class, only).setup().get();
		ExpandableListView list = (ExpandableListView) monitor.findViewById(R.id.elist);
		assertEquals(Arrays.asList("风险监控套餐"), groupRows(list));
		clickChild(list, 0, 0);
		// After group 0 is expanded, flat row 1 is its first child: the 600-yuan monitor package
		// with a one-year term.
		String row = rows(list).get(1);
		assertTrue(row, row.contains("600元风险监控套餐") && row.contains("有效期：1年"));
		// The list hands the chosen package to PayActivity under package1; 1098 is the monitor
		// package's content ID here and in balancePay.
		PayPackage chosen = (PayPackage) started(PayActivity.class).getSerializableExtra("package1");
		assertEquals("1098", chosen.projectContentID);
	}

	@Test
	public void pay() {
		// Group 0, child 0 is the basic query package: 3 articles at 30 yuan each make the 90-yuan
		// price, valid for 365 days.
		PayActivity pay = payScreen(0, 0);
		assertEquals("90元基础查询套餐", text(pay, R.id.pay_packageName));
		assertEquals("90元", text(pay, R.id.pay_price));
		assertEquals("3篇", text(pay, R.id.pay_allcount));
		assertEquals("30元/篇", text(pay, R.id.pay_oneprice));
		assertEquals("365天", text(pay, R.id.pay_timeout));
		// One PayActivity serves all three choices. Each target screen gets the same package,
		// 1090, but under its own extra key: package2, package3 or package4.
		assertEquals("1090", ((PayPackage) pay(pay, R.id.radioButton_alipay, ExternalPartner.class).getSerializableExtra("package2")).projectContentID);
		assertEquals("1090", ((PayPackage) pay(pay, R.id.radioButton_credit, CreditsPayActivity.class).getSerializableExtra("package3")).projectContentID);
		assertEquals("1090", ((PayPackage) pay(pay, R.id.radioButton_balance, BalancePayActivity.class).getSerializableExtra("package4")).projectContentID);
	}

	@Test
	public void creditsPay() throws Exception {
		Intent intent = pay(payScreen(0, 0), R.id.radioButton_credit, CreditsPayActivity.class);
		CreditsPayActivity credits = Robolectric.buildActivity(CreditsPayActivity.class, intent).setup().get();
		// The point total fills in asynchronously, so the test waits for 0个 before tapping buy.
		until("credits", () -> text(credits, R.id.creditspay_allcount).equals("0个"));
		assertEquals("90个", text(credits, R.id.creditspay_price));
		// With 0 points against a price of 90, the purchase is refused by a toast and the screen
		// stays open.
		credits.findViewById(R.id.creditspay_button).performClick();
		assertEquals("信用币不足", ShadowToast.getTextOfLatestToast());
		assertFalse(credits.isFinishing());

		StubServer.grantPoints(phone, 100);
		// A new activity from the same Intent is needed because the total shown was read when the
		// first one was set up; 100 points now cover the price of 90.
		CreditsPayActivity again = Robolectric.buildActivity(CreditsPayActivity.class, intent).setup().get();
		until("credits", () -> text(again, R.id.creditspay_allcount).equals("100个"));
		again.findViewById(R.id.creditspay_button).performClick();
		until("bought", again::isFinishing);
		assertEquals("购买成功：90元基础查询套餐", ShadowToast.getTextOfLatestToast());
		// Worked check: 100 points granted minus 90 spent leaves 10 Points in the credit JSON.
		assertEquals(10, new JSONObject(DoNetAPIManager.getInstance().getUserCredit(1)).optInt("Points"));
		// The bought package now appears in the server's package list under content ID 1090.
		assertTrue(DoNetAPIManager.getInstance().getPackage().contains("\"ProjectContentId\":1090"));
	}

	@Test
	public void balancePay() {
		// Group 1, child 0 is the 600-yuan risk monitor package, content ID 1098.
		Intent intent = pay(payScreen(1, 0), R.id.radioButton_balance, BalancePayActivity.class);
		BalancePayActivity balance = Robolectric.buildActivity(BalancePayActivity.class, intent).setup().get();
		until("balance", () -> text(balance, R.id.balancepay_allcount).equals("0.0元"));
		assertEquals("600元", text(balance, R.id.balancepay_price));
		balance.findViewById(R.id.balancepay_button).performClick();
		assertEquals("余额不足，请充值", ShadowToast.getTextOfLatestToast());

		// A balance of 600.0 exactly equals the 600 price; the purchase below shows that a balance
		// equal to the price is accepted.
		StubServer.grantBalance(phone, 600.0);
		BalancePayActivity again = Robolectric.buildActivity(BalancePayActivity.class, intent).setup().get();
		until("balance", () -> text(again, R.id.balancepay_allcount).equals("600.0元"));
		again.findViewById(R.id.balancepay_button).performClick();
		until("bought", again::isFinishing);
		assertEquals("购买成功：600元风险监控套餐", ShadowToast.getTextOfLatestToast());
		// a monitor package: the monitor tab's one-time hint is due
		assertTrue(SharedPreferencesData.loadIsPayM());
		assertTrue(DoNetAPIManager.getInstance().getPackage().contains("\"ProjectContentId\":1098"));
	}

	@Test
	public void alipayPay() {
		Intent intent = pay(payScreen(1, 0), R.id.radioButton_alipay, ExternalPartner.class);
		ExternalPartner partner = Robolectric.buildActivity(ExternalPartner.class, intent).setup().get();
		// ExternalPartner receives package2, and the test waits for it to finish on its own.
		until("payment answer", partner::isFinishing);
		// Exactly one order is recorded for this phone. Its trade number must appear in the
		// payResult extra, with the package name as subject.
		List<String> orders = StubServer.orders(phone);
		assertEquals(1, orders.size());
		Intent result = shadowOf(partner).getResultIntent();
		assertEquals(10001, shadowOf(partner).getResultCode());
		assertEquals("outTradeNo=" + orders.get(0) + ";subject=600元风险监控套餐", result.getStringExtra("payResult"));
		// The payStatus must differ from 9000, and the order still reaches the server's package
		// list, marked isSuccess false.
		assertNotEquals("9000", result.getStringExtra("payStatus"));
		assertTrue(DoNetAPIManager.getInstance().getPackage().contains("\"isSuccess\":false"));
	}

	@Test
	public void myPackages() {
		StubServer.grantService(phone, 1090);
		// The value that grantService returns is the service ID; the details screen must later
		// receive that same ID.
		int monitor = StubServer.grantService(phone, 1098);
		HavePackageActivity have = Robolectric.buildActivity(HavePackageActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) have.findViewById(R.id.listView_havePackage);
		List<String> rows = groupRows(list);
		// Four rows mean both groups show their child without any tap, in the order group,
		// package, group, package.
		assertEquals(rows.toString(), 4, rows.size());
		assertEquals("基础查询套餐", rows.get(0));
		// The child row starts with the package name, then the start label, then today's date,
		// because the grant was made during this test.
		assertTrue(rows.get(1), rows.get(1).startsWith("90元基础查询套餐 | 起始时间： | " + TODAY));
		assertEquals("风险监控套餐", rows.get(2));
		assertTrue(rows.get(3), rows.get(3).startsWith("600元风险监控套餐"));
		// Flat row 3 is the monitor package's child, so the UserService passed on must carry the
		// ID returned for 1098.
		clickRow(list, 3);
		assertEquals(monitor, ((UserService) started(PackageInfoActivity.class).getSerializableExtra("UserService")).serviceId);
	}

	@Test
	public void packageHistory() {
		StubServer.grantService(phone, 1090);
		DoNetAPIManager dc = DoNetAPIManager.getInstance();
		// Two detail requests are made against the 1090 package, which has three articles; the
		// header below then shows 2/3.
		dc.requestDetailWEB("100002", "32", "0", null);
		dc.requestDetailWEB("100003", "147", "0", null);
		HavePackageActivity have = Robolectric.buildActivity(HavePackageActivity.class).setup().get();
		ExpandableListView packages = (ExpandableListView) have.findViewById(R.id.listView_havePackage);
		groupRows(packages);
		clickRow(packages, 1);
		PackageInfoActivity info = Robolectric.buildActivity(PackageInfoActivity.class, started(PackageInfoActivity.class)).setup().get();
		assertEquals("90元基础查询套餐（2/3篇）", text(info, R.id.packageInfo_tv));

		PullToRefreshListView pull = (PullToRefreshListView) info.findViewById(R.id.listview_packageInfo);
		ListView list = pull.getRefreshableView();
		// Each of the two views becomes one row carrying the phone-side prefix, an ID and today's
		// time.
		until("views", () -> rows(list).size() == 2);
		for (String row : rows(list))
			assertTrue(row, row.startsWith("（手机端）") && row.contains(" | ID：") && row.endsWith(" | 时间：" + TODAY));
		// the header goes back once the first page is in, and the user pulls up
		until("list settled", () -> pull.getScrollY() == 0);
		pullUp(pull);
		// The pull-up finds no further page and appends a 没有更多记录了 row, making three rows.
		until("no more", () -> rows(list).size() == 3);
		assertEquals("没有更多记录了", rows(list).get(2));

		clickRow(list, 0);
		Browse browse = (Browse) started(BrowseInformationActivity.class).getSerializableExtra("Browse");
		// Row 0 is the later request (100003, 147), so the history lists the newest view first.
		assertEquals("100003", browse.tableid);
		assertEquals("147", browse.intt);
	}
}
