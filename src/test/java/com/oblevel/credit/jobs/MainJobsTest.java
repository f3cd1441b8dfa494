/*
 * Runs the real MainActivity and its fragments under Robolectric against the stub server, with
 * JobSupport waiting for worker threads and reading on-screen rows. The tests cover the tabs and
 * their one-time guide screens, the type-table download and its use in search rows, and the counts
 * and buttons of the search home. They also cover the monitor list with its placeholder and hint
 * rows, and the watched-names menu. Several tests register a fresh user, grant it a service and
 * watch names through DoNetAPIManager before building the activity, so its first load already sees
 * them. StubServer.broken makes every request fail and is reset in a finally block wherever it is
 * set.
 */
package com.oblevel.credit.jobs;

import static com.oblevel.credit.jobs.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellebex.app.news.view.pullrefresh.PullToRefreshListView;
import com.oblevel.credit.R;
import com.oblevel.credit.controler.activity.GudieMainActivity;
import com.oblevel.credit.controler.activity.InputMonitorActivity;
import com.oblevel.credit.controler.activity.MainActivity;
import com.oblevel.credit.controler.activity.MainQueryActivity;
import com.oblevel.credit.controler.activity.fragment.FragmentMonitor;
import com.oblevel.credit.controler.activity.fragment.FragmentMonitorUnit;
import com.oblevel.credit.controler.activity.fragment.FragmentSearch;
import com.oblevel.credit.controler.activity.fragment.FragmentUser;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.utils.SharedPreferencesData;
import com.oblevel.credit.model.db.DBBiz;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Main screen, type table sync, search home, monitor list, watched names menu. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	@Before
	public void setUp() {
		// Called before every test, but per JobSupport it brings the server up once per JVM.
		server();
	}

	private static Fragment shown(MainActivity main) {
		// The fragment currently in the main container, or null before one is attached.
		return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	private static void tab(MainActivity main, int id, Class<?> fragment) {
		main.findViewById(id).performClick();
		// Both the fragment type and its view are awaited, because the swap and view creation can
		// finish after performClick returns.
		until(fragment.getSimpleName(), () -> fragment.isInstance(shown(main)) && shown(main).getView() != null);
	}

	private static void touch(View v) {
		// Only an ACTION_DOWN at (1,1) is sent; the guide test expects this single event to finish
		// the guide screen.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static ListView list(View root, int id) {
		// The lists are PullToRefreshListView wrappers; rows are read from the ListView inside.
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** Pulls the list up and waits until the load ends. */
	private static void load(PullToRefreshListView pull) {
		// A load must start right after the gesture; if not, the list was not at its end or the
		// drag fell short. The wait then covers the request and the adapter update.
		pullUp(pull);
		assertTrue(pull.isPullLoading());
		until("load ends", () -> !pull.isPullLoading());
	}

	/** As load, with every request failing. */
	private static void loadFailing(PullToRefreshListView pull) {
		// The finally clause turns failures off even when load fails an assertion, so later steps
		// and tests get normal answers.
		StubServer.broken(true);
		try {
			load(pull);
		} finally {
			StubServer.broken(false);
		}
	}

	/** The rows of a list once they differ from what it showed before. */
	private static List<String> rowsOf(ListView list, List<String> before) {
		// Waiting for a change from before avoids reading rows left from the previous load; with
		// before null, any non-empty list counts.
		until("rows", () -> !rows(list).isEmpty() && !rows(list).equals(before));
		return rows(list);
	}

	@Test
	public void mainScreenTabsGuideAndBack() {
		newUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opening MainActivity starts the guide screen; building it from the captured intent shows
		// image test0, and a touch finishes it.
		GudieMainActivity guide = Robolectric.buildActivity(GudieMainActivity.class, started(GudieMainActivity.class)).setup().get();
		assertEquals(R.drawable.test0, image((ImageView) guide.findViewById(R.id.imageView_gudiemain)));
		touch(guide.findViewById(R.id.imageView_gudiemain));
		assertTrue(guide.isFinishing());
		until("search tab", () -> shown(main) instanceof FragmentSearch);
		TextView title = (TextView) main.findViewById(R.id.main_tv);

		// Each tab click changes four things: the shown fragment, the title text, the tab icons
		// between normal and selected drawables, and whether the names-menu button is shown.
		tab(main, R.id.main_ll_creditMonitor, FragmentMonitor.class);
		guide = Robolectric.buildActivity(GudieMainActivity.class, started(GudieMainActivity.class)).setup().get();
		assertEquals(R.drawable.test1, image((ImageView) guide.findViewById(R.id.imageView_gudiemain)));
		assertEquals("监控", title.getText().toString());
		assertEquals(R.drawable.main_monitor2, image((ImageView) main.findViewById(R.id.main_iv_monitor)));
		assertEquals(R.drawable.main_search, image((ImageView) main.findViewById(R.id.main_iv_credit)));
		assertTrue(main.findViewById(R.id.main_iv_monitorList).isShown());

		tab(main, R.id.main_ll_user, FragmentUser.class);
		assertEquals("我的", title.getText().toString());
		assertEquals(R.drawable.main_user2, image((ImageView) main.findViewById(R.id.main_iv_user)));
		assertFalse(main.findViewById(R.id.main_iv_monitorList).isShown());
		// the monitor guide shows once only
		tab(main, R.id.main_ll_creditMonitor, FragmentMonitor.class);
		assertNull(shadowOf(main).getNextStartedActivity());
		tab(main, R.id.main_ll_creditSearch, FragmentSearch.class);
		assertEquals("信用", title.getText().toString());
		assertEquals(R.drawable.main_search2, image((ImageView) main.findViewById(R.id.main_iv_credit)));

		// The first back press only shows a toast; a second press right after finishes the
		// activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出！", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void typeTableSync() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The type table arrives through a background request, so its size is polled; the stub's
		// table holds 13 types, 147 among them.
		until("type table", () -> new DBBiz(main).queryType().size() == 13);
		assertEquals("失信被执行人", new DBBiz(main).queryType().get("147"));

		// search rows show the stored type names
		until("search tab", () -> main.findViewById(R.id.main_btn_search) != null);
		// The search button exists only once FragmentSearch has inflated its view, hence the wait
		// just above.
		main.findViewById(R.id.main_btn_search).performClick();
		MainQueryActivity query = Robolectric.buildActivity(MainQueryActivity.class, started(MainQueryActivity.class)).setup().get();
		((EditText) query.findViewById(R.id.et_searchtext_search)).setText("张伟");
		query.findViewById(R.id.query_tv_right).performClick();
		// The rows are joined, so one contains check covers the whole result list whatever order
		// the rows come in.
		String all = String.join("\n", rowsOf(list(query.getWindow().getDecorView(), R.id.listview_query), null));
		assertTrue(all, all.contains("失信被执行人") && all.contains("裁判文书") && all.contains("限制高消费"));
	}

	@Test
	public void searchHomeCountsAndButtons() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The counts text is set only after the count request returns, so the wait looks for its
		// label prefix rather than for any text.
		until("counts", () -> main.findViewById(R.id.textView_total) != null
				&& ((TextView) main.findViewById(R.id.textView_total)).getText().toString().startsWith("当事人总数："));
		// The stub's answer of 11 total and 0 new arrives through LoadCount's callback as text and
		// is shown joined as here.
		assertEquals("当事人总数：11/昨日新增：0", ((TextView) main.findViewById(R.id.textView_total)).getText().toString());
		int[] buttons = { R.id.main_btn_search, R.id.search_person, R.id.search_company };
		String[] types = { "全部", "个人", "单位" };
		// started() consumes intents as it scans, so each loop pass finds the intent of the button
		// just clicked and checks its type extra.
		for (int i = 0; i < 3; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(types[i], started(MainQueryActivity.class).getStringExtra("type"));
		}
	}

	@Test
	public void monitorList() {
		// A new user has no monitor package, so the list shows the server's refusal row; tapping
		// it opens the buy dialog, and the negative button closes it.
		String phone = newUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, R.id.main_ll_creditMonitor, FragmentMonitor.class);
		ListView list = list(shown(main).getView(), R.id.listview_monitor1);
		assertEquals(Arrays.asList("请购买监控套餐!"), rowsOf(list, null));
		clickRow(list, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("您没有监控权限，是否购买监控套餐？", shadowOf(dialog).getMessage().toString());
		assertEquals("推荐套餐", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("暂不购买", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// with a monitor package and a watched name: the records about it
		StubServer.grantService(phone, 1098);
		// Names are watched through the API before a second MainActivity is built, so its monitor
		// tab loads the four stub records for this name, each row led by it.
		DoNetAPIManager.getInstance().monitorPerson("王强");
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main2 = second.get();
		tab(main2, R.id.main_ll_creditMonitor, FragmentMonitor.class);
		list = list(shown(main2).getView(), R.id.listview_monitor1);
		List<String> records = rowsOf(list, null);
		assertEquals(records.toString(), 4, records.size());
		for (String row : records)
			assertTrue(row, row.startsWith("王强 | "));

		// one-time hints: after names were added, then after a monitor package was bought
		SharedPreferencesData.saveIsInput(true);
		// A pause and resume reloads the list. With isInput set it shows the wait-for-update row
		// once, and the flag is cleared afterwards.
		second.pause().resume();
		assertEquals(Arrays.asList("请耐心等待数据更新!"), rowsOf(list, records));
		assertFalse(SharedPreferencesData.loadIsInput());
		SharedPreferencesData.saveIsPayM(true);
		SharedPreferencesData.saveIsFirstPayM(true);
		// With isPayM and isFirstPayM set, the next resume shows the prompt to enter names and
		// clears isPayM; tapping that row opens InputMonitorActivity with isFirstInput true.
		second.pause().resume();
		assertEquals(Arrays.asList("请录入监控对象"), rowsOf(list, Arrays.asList("请耐心等待数据更新!")));
		assertFalse(SharedPreferencesData.loadIsPayM());
		clickRow(list, 0);
		assertTrue(started(InputMonitorActivity.class).getBooleanExtra("isFirstInput", false));

		// the tab left and come back to goes on from its last page, then a failed request ends with the error row
		tab(main2, R.id.main_ll_user, FragmentUser.class);
		// Returning keeps the last page, so a further pull adds nothing; a failing pull then
		// appends the network-error row instead of replacing the list.
		tab(main2, R.id.main_ll_creditMonitor, FragmentMonitor.class);
		PullToRefreshListView pull = (PullToRefreshListView) shown(main2).getView().findViewById(R.id.listview_monitor1);
		load(pull);
		assertEquals(Arrays.asList("请录入监控对象"), rows(list));
		loadFailing(pull);
		assertEquals(Arrays.asList("请录入监控对象", "网络异常,请检查网络"), rows(list));
	}

	@Test
	public void watchedNamesMenu() {
		String phone = newUser();
		StubServer.grantService(phone, 1098);
		StubServer.grantService(phone, 1098);
		DoNetAPIManager.getInstance().monitorPerson("王强");
		DoNetAPIManager.getInstance().monitorPerson("刘洋");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, R.id.main_ll_creditMonitor, FragmentMonitor.class);
		// The names menu belongs to the activity's window, not to the fragment, and stays hidden
		// until the list button is tapped.
		ListView menu = list(main.getWindow().getDecorView(), R.id.listview_monitor);
		assertFalse(menu.isShown());
		main.findViewById(R.id.main_iv_monitorList).performClick();
		assertTrue(menu.isShown());
		assertEquals(Arrays.asList("王强", "刘洋"), rowsOf(menu, null));

		// Tapping the second name hides the menu and swaps in FragmentMonitorUnit, whose records
		// belong to that name alone and must not mention the other one.
		clickRow(menu, 1);
		assertFalse(menu.isShown());
		until("one name's records", () -> shown(main) instanceof FragmentMonitorUnit && shown(main).getView() != null);
		List<String> records = rowsOf(list(shown(main).getView(), R.id.listview_monitor2), null);
		assertEquals(records.toString(), 4, records.size());
		assertTrue(records.toString(), records.toString().contains("刘洋与深圳宏达电子有限公司服务合同纠纷一审民事判决书"));
		assertFalse(records.toString(), records.toString().contains("王强"));

		// the tab left and come back to goes on from its last page
		tab(main, R.id.main_ll_user, FragmentUser.class);
		// After leaving the tab and returning, the per-name fragment is still shown, and a pull
		// past its last page leaves its records as they were.
		tab(main, R.id.main_ll_creditMonitor, FragmentMonitorUnit.class);
		PullToRefreshListView pull = (PullToRefreshListView) shown(main).getView().findViewById(R.id.listview_monitor2);
		load(pull);
		assertEquals(records, rows(pull.getRefreshableView()));
	}

	@Test
	public void watchedNamesMenuRequestFails() {
		String phone = newUser();
		StubServer.grantService(phone, 1098);
		DoNetAPIManager.getInstance().monitorPerson("王强");
		// With every request failing from the start, the menu's first load ends with the network
		// toast and no refresh running; the finally clause restores normal answers before the test
		// goes on.
		StubServer.broken(true);
		MainActivity main;
		try {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.listview_monitor);
			until("first load ends", () -> "网络异常,请检查网络".equals(ShadowToast.getTextOfLatestToast()) && !pull.isPullRefreshing());
		} finally {
			StubServer.broken(false);
		}
		main.findViewById(R.id.main_iv_monitorList).performClick();
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.listview_monitor);
		// With the server working again, a pull loads the single watched name. A failing pull then
		// adds a second toast but no row, unlike the monitor list's error row.
		load(pull);
		assertEquals(Arrays.asList("王强"), rows(pull.getRefreshableView()));
		loadFailing(pull);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(Arrays.asList("王强"), rows(pull.getRefreshableView()));

		// past the end: the "no more" row, then a blank one, which a tap does not open
		load(pull);
		load(pull);
		// The two further pulls add the no-more row and then a blank row, three items in all;
		// tapping the blank one opens nothing and the list stays shown.
		assertEquals(3, pull.getRefreshableView().getAdapter().getCount());
		clickRow(pull.getRefreshableView(), 2);
		assertTrue(pull.isShown());
	}
}
