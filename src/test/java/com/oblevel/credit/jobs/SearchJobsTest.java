/*
 * Exercises the search page reached from MainActivity under Robolectric against StubServer:
 * free-text, person and company searches, the type and filter popups, paging, and the record
 * detail page. setUp keeps one MainActivity per test, and open(...) taps one of its buttons and
 * builds MainQueryActivity from the Intent that the tap started. search(...) runs most queries: it
 * records the current rows, taps 搜索, and waits for a different, non-empty list. Searches that need
 * a package are first refused with a purchase dialog, which dialog(...) checks, then repeated on a
 * new page after StubServer.grantService.
 */
package com.oblevel.credit.jobs;

import static com.oblevel.credit.jobs.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellebex.app.news.view.pullrefresh.PullToRefreshListView;
import com.oblevel.credit.R;
import com.oblevel.credit.controler.activity.BrowseInformationActivity;
import com.oblevel.credit.controler.activity.MainActivity;
import com.oblevel.credit.controler.activity.MainQueryActivity;
import com.oblevel.credit.controler.activity.PayActivity;
import com.oblevel.credit.controler.activity.PayPackageActivity;
import com.oblevel.credit.model.db.DBBiz;
import com.oblevel.credit.model.entity.Browse;
import com.oblevel.credit.model.entity.PayPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.StubServer;

/** Search all, person and company search, type popup, search page guide, record detail. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	/**
	 * The single row shown when a query matches nothing.
	 */
	private static final String NONE = "没有该对象的数据";
	private String phone;
	private MainActivity main;

	/** A logged-in user on the main screen, with the type table synced as the rows need. */
	@Before
	public void setUp() {
		server();
		phone = newUser();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits both for 13 synced types in the local table and for the search_person view, which
		// open(...) clicks in personSearch.
		until("type table", () -> new DBBiz(main).queryType().size() == 13 && main.findViewById(R.id.search_person) != null);
	}

	/** Opens the search page through the search home's button. */
	private MainQueryActivity open(int button) {
		main.findViewById(button).performClick();
		// Each call builds a new search page, so a test can reopen it after a grant or after the
		// previous page finished.
		return Robolectric.buildActivity(MainQueryActivity.class, started(MainQueryActivity.class)).setup().get();
	}

	private static PullToRefreshListView pull(MainQueryActivity q) {
		return (PullToRefreshListView) q.findViewById(R.id.listview_query);
	}

	/** Types text and taps 搜索. */
	private static void tap(MainQueryActivity q, String text) {
		((EditText) q.findViewById(R.id.et_searchtext_search)).setText(text);
		// The text is set first because the tap acts on whatever the field holds at that moment.
		q.findViewById(R.id.query_tv_right).performClick();
	}

	/** Searches for text and returns the rows once they change. */
	private static List<String> search(MainQueryActivity q, String text) {
		ListView list = pull(q).getRefreshableView();
		// The rows before the tap are kept so the wait can tell new results from old ones. If a
		// query yields exactly the same rows as before, the condition stays false.
		List<String> before = rows(list);
		tap(q, text);
		until("rows", () -> !rows(list).isEmpty() && !rows(list).equals(before));
		return rows(list);
	}

	private static AlertDialog dialog(String message) {
		// Every purchase dialog here has the same three buttons: recommended package, more
		// packages, and not now. The caller picks one from the returned dialog.
		until("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		assertEquals("推荐套餐", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("更多套餐..", d.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("暂不购买", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		return d;
	}

	private static PopupWindow popup() {
		// Read fresh on each call, so it gives whichever window was shown most recently, the
		// filter or the type picker.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void searchAll() {
		MainQueryActivity q = open(R.id.main_btn_search);
		// Tapping 搜索 with an empty field only shows a toast asking for input.
		q.findViewById(R.id.query_tv_right).performClick();
		assertEquals("请输入要搜索的信息", ShadowToast.getTextOfLatestToast());

		assertEquals(Arrays.asList(NONE), search(q, "无此记录"));
		List<String> rows = search(q, "有限公司");
		// 20 rows is the first page; after results, the right-hand button reads 筛选 and opens the
		// filter.
		assertEquals(20, rows.size());
		TextView right = (TextView) q.findViewById(R.id.query_tv_right);
		assertEquals("筛选", right.getText().toString());

		// 筛选 opened and closed without a pick: the pull-up still brings page 2
		right.performClick();
		ListView filter = (ListView) popup().getContentView().findViewById(R.id.listView_filter);
		// The filter adapter fills asynchronously; 14 rows are expected, the first being the 全部
		// total.
		until("counts", () -> filter.getAdapter() != null && filter.getAdapter().getCount() == 14);
		popup().dismiss();
		pullUp(pull(q));
		until("page 2", () -> rows(pull(q).getRefreshableView()).size() == 35);
		// Page 2 adds 15 rows (20 + 15 = 35), and the set size of 35 shows that no row repeats.
		assertEquals(35, new HashSet<String>(rows(pull(q).getRefreshableView())).size());

		// a pick reloads that type only, from its first row
		right.performClick();
		List<String> counts = rows(filter);
		// The same filter ListView is reused, and its total now reads 全部(35), matching the rows
		// loaded.
		assertEquals("全部(35)", counts.get(0));
		int i = counts.indexOf("裁判文书(7)");
		// i > 0 shows that the type row exists and is not the 全部 row at index 0.
		assertTrue(counts.toString(), i > 0);
		clickRow(filter, i);
		assertFalse(popup().isShowing());
		// The list is replaced, not appended to: exactly the 7 rows that the 裁判文书 count promised.
		until("one type", () -> rows(pull(q).getRefreshableView()).size() == 7);
		for (String row : rows(pull(q).getRefreshableView()))
			assertTrue(row, row.contains("裁判文书"));
	}

	@Test
	public void searchAllRequestFails() {
		MainQueryActivity q = open(R.id.main_btn_search);
		assertEquals(20, search(q, "有限公司").size());
		StubServer.broken(true);
		try {
			pullUp(pull(q));
			// A failing request must first leave the list loading, then end the load by itself.
			assertTrue(pull(q).isPullLoading());
			until("load ends", () -> !pull(q).isPullLoading());
		} finally {
			StubServer.broken(false);
		}
		// The failed page leaves a network error row at index 20, right after the 20 first-page
		// rows.
		assertEquals("网络异常,请检查网络", rows(pull(q).getRefreshableView()).get(20));
		// the next pull-up brings page 2
		pullUp(pull(q));
		// 36 = 20 first-page rows + the error row + the 15 page-2 rows seen in searchAll, so the
		// error row stays in the list.
		until("page 2", () -> rows(pull(q).getRefreshableView()).size() == 36);
	}

	@Test
	public void personSearch() {
		MainQueryActivity q = open(R.id.search_person);
		tap(q, "张伟");
		// Without a person package the search only raises the purchase dialog. 更多套餐.. opens the
		// package list narrowed to person packages (isS true, isA false) and closes the search
		// page.
		dialog("您没有查个人权限，是否购买查个人套餐？").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Intent more = started(PayPackageActivity.class);
		assertTrue(more.getBooleanExtra("isS", false) && !more.getBooleanExtra("isA", true));
		assertTrue(q.isFinishing());

		// with a person package: that person's rows, fuzzy by name and precise by name+ID
		StubServer.grantService(phone, 1119);
		// A new page is opened because the old one finished; 1119 is the person package granted
		// just above.
		MainQueryActivity paid = open(R.id.search_person);
		List<String> rows = search(paid, "张伟");
		assertEquals(4, rows.size());
		for (String row : rows)
			assertTrue(row, row.contains("张伟"));
		// Name plus ID is the precise form. Three of 李娜's rows match this ID, while the same name
		// with another ID gives the no-data row.
		rows = search(paid, "李娜+310104199007228226");
		assertEquals(3, rows.size());
		for (String row : rows)
			assertTrue(row, row.contains("李娜"));
		assertEquals(Arrays.asList(NONE), search(paid, "李娜+110105198203154512"));
	}

	@Test
	public void companySearch() {
		MainQueryActivity q = open(R.id.search_company);
		// A one-character company name gets a single message row instead of results.
		assertEquals(Arrays.asList("查询失败，企业名长度不得低于2位!"), search(q, "华"));
		tap(q, "华信");
		// 推荐套餐 goes straight to PayActivity with the recommended company package, content ID 1111.
		dialog("您没有查单位权限，是否购买查单位套餐？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PayPackage offer = (PayPackage) started(PayActivity.class).getSerializableExtra("package1");
		assertEquals("1111", offer.projectContentID);
		assertTrue(q.isFinishing());

		// with a company package: the companies' rows, page by page
		StubServer.grantService(phone, 1111);
		MainQueryActivity paid = open(R.id.search_company);
		assertEquals(20, search(paid, "有限公司").size());
		pullUp(pull(paid));
		// Page 2 adds only 3 rows (20 + 3 = 23), and every row still names 有限公司.
		until("page 2", () -> rows(pull(paid).getRefreshableView()).size() == 23);
		for (String row : rows(pull(paid).getRefreshableView()))
			assertTrue(row, row.contains("有限公司"));
	}

	@Test
	public void searchTypePopup() {
		MainQueryActivity q = open(R.id.main_btn_search);
		TextView left = (TextView) q.findViewById(R.id.query_tv_left);
		EditText text = (EditText) q.findViewById(R.id.et_searchtext_search);
		// buttons, types and hints are parallel arrays. 单位 is picked twice, so switching back to
		// it from 全部 is checked too.
		int[] buttons = { R.id.main_button_person, R.id.main_btn_units, R.id.main_button_all, R.id.main_btn_units };
		String[] types = { "个人", "单位", "全部", "单位" };
		String[] hints = { "查个人（精确查个人：姓名+身份证号）", "查单位（请输入大于两个汉字）", "查全部（个人或单位）", "查单位（请输入大于两个汉字）" };
		for (int i = 0; i < buttons.length; i++) {
			left.performClick();
			assertTrue(popup().isShowing());
			popup().getContentView().findViewById(buttons[i]).performClick();
			assertFalse(popup().isShowing());
			assertEquals(types[i], left.getText().toString());
			assertEquals(hints[i], text.getHint().toString());
		}
		// a finger on 关闭 closes the popup
		left.performClick();
		View root = popup().getContentView();
		ArrayList<View> close = new ArrayList<View>();
		root.findViewsWithText(close, "关闭", View.FIND_VIEWS_WITH_TEXT);
		// The close view needs a size before its centre can be computed; before layout its width
		// is 0.
		until("popup laid out", () -> close.get(0).getWidth() > 0);
		int[] at = new int[2], from = new int[2];
		close.get(0).getLocationInWindow(at);
		root.getLocationInWindow(from);
		// dispatchTouchEvent on root takes root's own coordinates, so the centre of 关闭 is offset
		// by root's position in the window.
		float x = at[0] - from[0] + close.get(0).getWidth() / 2f, y = at[1] - from[1] + close.get(0).getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and then an up 50 ms later at the same point make a tap, delivered through the
		// popup's touch handling.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		until("popup closed", () -> !popup().isShowing());
		// the search now runs as a company search
		assertEquals(Arrays.asList("查询失败，企业名长度不得低于2位!"), search(q, "华"));
	}

	@Test
	public void searchPageGuide() {
		MainQueryActivity q = open(R.id.main_btn_search);
		FrameLayout frame = (FrameLayout) q.findViewById(R.id.my_search_view).getParent();
		// The guide overlay is the last child of the search view's parent frame: an ImageView
		// showing test2.
		View last = frame.getChildAt(frame.getChildCount() - 1);
		assertTrue(last instanceof ImageView);
		assertEquals(R.drawable.test2, image((ImageView) last));
		int children = frame.getChildCount();
		last.performClick();
		// Tapping the overlay removes just that one child.
		assertEquals(children - 1, frame.getChildCount());

		q = open(R.id.main_btn_search);
		frame = (FrameLayout) q.findViewById(R.id.my_search_view).getParent();
		// The reopened page has no overlay, so the guide is not shown again.
		assertEquals(children - 1, frame.getChildCount());
	}

	@Test
	public void recordDetail() {
		MainQueryActivity q = open(R.id.main_btn_search);
		search(q, "张伟");
		// Row 0 of the 张伟 results opens the detail page with its Browse record.
		clickRow(pull(q).getRefreshableView(), 0);
		Intent detail = started(BrowseInformationActivity.class);
		BrowseInformationActivity page = Robolectric.buildActivity(BrowseInformationActivity.class, detail).setup().get();
		// Without a query package the detail page raises the dialog. 更多套餐.. opens the package list
		// with isA true and closes the page.
		dialog("您没有查询权限，是否购买查询套餐？").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(started(PayPackageActivity.class).getBooleanExtra("isA", false));
		assertTrue(page.isFinishing());

		StubServer.grantService(phone, 1090);
		// Rebuilt from the same Intent after 1090 is granted, the page now loads the record into
		// its WebView.
		page = Robolectric.buildActivity(BrowseInformationActivity.class, detail).setup().get();
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview1bn));
		until("page", () -> web.getLastLoadDataWithBaseURL() != null);
		String title = ((Browse) detail.getSerializableExtra("Browse")).title;
		// The loaded HTML must show the record's own title as an h3 heading.
		assertTrue(web.getLastLoadDataWithBaseURL().data, web.getLastLoadDataWithBaseURL().data.contains("<h3>" + title + "</h3>"));
	}
}
