/*
 * Tests the list adapters directly, without any activity. Each test fills an adapter, gets a row
 * from getView and reads its fields through the HolderView tag. It then passes that same row back
 * for another item, as a recycling list would. This checks that every bind sets each field's text
 * and visibility again, so a field hidden for an empty item reappears for a full one. The filter
 * and owned-service tests check labels with counts, the checked-row colour and the fixed labels.
 */
package com.oblevel.credit.view.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblevel.credit.model.entity.Browse;
import com.oblevel.credit.model.entity.Monitors;
import com.oblevel.credit.model.entity.TotalNumber;
import com.oblevel.credit.model.entity.UserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list rows: empty fields hidden, shown again when a recycled row gets a full item. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Used only as the parent argument for getView.
	 */
	private final FrameLayout parent = new FrameLayout(app);

	/** The row's fields in the order of browse(...). */
	private static TextView[] views(MainQueryAdapter.HolderView h) {
		// The order must match browse(...)'s arguments, so index i names the same field in both.
		return new TextView[] { h.tv_item_error, h.tv_item_browseTitle, h.tv_item_browseCodename, h.tv_item_browseCode,
				h.tv_item_browseCourt, h.tv_item_browseTabletimename, h.tv_item_q, h.tv_item_t, h.tv_item_browseTabletime };
	}

	/**
	 * Needs at least nine strings; fewer throws ArrayIndexOutOfBoundsException.
	 */
	private static Browse browse(String... f) {
		Browse b = new Browse();
		b.error = f[0];
		b.title = f[1];
		b.codename = f[2];
		b.code = f[3];
		b.court = f[4];
		b.tabletimename = f[5];
		b.q = f[6];
		b.t = f[7];
		b.tabletime = f[8];
		return b;
	}

	@Test
	public void searchRowHidesEmptyFields() {
		MainQueryAdapter a = new MainQueryAdapter(app);
		// The title and q fields carry <em> marks that the row shows without tags, so
		// "<em>张</em>三" appears as "张三".
		String[] full = { "", "<em>张</em>三", "案号：", "(2015)1", "法院：甲", "立案时间：", "<em>q</em>1", "法院公告", "2015-01-02" };
		// The second item has only an error and a single space in t; a blank but non-empty t keeps
		// its view visible.
		a.addBottom(Arrays.asList(browse(full), browse("没有该对象的数据", "", "", "", "", "", "", " ", "")), true);
		// A null convertView makes the adapter inflate a new row carrying its holder as the tag.
		View row = a.getView(0, null, parent);
		TextView[] v = views((MainQueryAdapter.HolderView) row.getTag());
		String[] shown = { "", "张三", "案号：", "(2015)1", "法院：甲", "立案时间：", "q1", "法院公告", "2015-01-02" };
		for (int i = 0; i < shown.length; i++)
			assertEquals(i == 0 ? View.GONE : View.VISIBLE, v[i].getVisibility());
		for (int i = 1; i < shown.length; i++)
			assertEquals(shown[i], v[i].getText().toString());
		// Rebinding the same row to item 1 leaves only error and t (index 7) visible, because
		// every other field is an empty string.
		a.getView(1, row, parent);
		assertEquals("没有该对象的数据", v[0].getText().toString());
		for (int i = 0; i < shown.length; i++)
			assertEquals(i == 0 || i == 7 ? View.VISIBLE : View.GONE, v[i].getVisibility());
		// Binding the full item again must make all its fields visible.
		a.getView(0, row, parent);
		for (int i = 1; i < shown.length; i++)
			assertEquals(View.VISIBLE, v[i].getVisibility());
	}

	@Test
	public void historyRowHidesEmptyFieldsAndNoMoreRow() {
		PackageInfoAdapter a = new PackageInfoAdapter(app);
		// The row joins the type text and the title into monitorName, giving "法院公告张三".
		Browse seen = browse("", "张三", "法院公告", "", "", "", "", "", "2015-01-02");
		Browse end = browse("暂无记录", "", "", "", "", "", "", "", "");
		Browse noMore = browse("", "", "", "", "", "", "", "", "");
		// isNoMore marks the end-of-list row, which hides the whole linearLayout1 block.
		noMore.isNoMore = true;
		a.addBottom(Arrays.asList(seen, end, noMore), true);
		View row = a.getView(0, null, parent);
		PackageInfoAdapter.HolderView h = (PackageInfoAdapter.HolderView) row.getTag();
		assertEquals("法院公告张三", h.textView_monitorName.getText().toString());
		assertEquals(View.VISIBLE, h.textView_time.getVisibility());
		assertEquals(View.GONE, h.textView_id.getVisibility());
		assertEquals(View.GONE, h.textView_packageError.getVisibility());
		// An error item hides the name and time and shows its error text.
		a.getView(1, row, parent);
		assertEquals(View.GONE, h.textView_monitorName.getVisibility());
		assertEquals(View.GONE, h.textView_time.getVisibility());
		assertEquals(View.VISIBLE, h.textView_packageError.getVisibility());
		assertEquals("暂无记录", h.textView_packageError.getText().toString());
		a.getView(2, row, parent);
		assertEquals(View.GONE, h.textView_linearLayout1.getVisibility());
		// Going back to item 0 must undo both hides.
		a.getView(0, row, parent);
		assertEquals(View.VISIBLE, h.textView_linearLayout1.getVisibility());
		assertEquals(View.VISIBLE, h.textView_monitorName.getVisibility());
	}

	@Test
	public void monitorRowShowsNameOrError() {
		MonitorAdapter a = new MonitorAdapter(app);
		Monitors name = new Monitors();
		name.title = "张三";
		name.error = "";
		Monitors refused = new Monitors();
		refused.title = "";
		refused.error = "请购买监控套餐!";
		a.addBottom(Arrays.asList(name, refused), true);
		// The adapter shows either the name or the error, depending on which of the two strings is
		// empty.
		View row = a.getView(0, null, parent);
		MonitorAdapter.HolderView h = (MonitorAdapter.HolderView) row.getTag();
		assertEquals("张三", h.textView_monitorName.getText().toString());
		assertEquals(View.VISIBLE, h.textView_monitorName.getVisibility());
		assertEquals(View.GONE, h.textView_error.getVisibility());
		a.getView(1, row, parent);
		assertEquals(View.GONE, h.textView_monitorName.getVisibility());
		assertEquals(View.VISIBLE, h.textView_error.getVisibility());
		assertEquals("请购买监控套餐!", h.textView_error.getText().toString());
	}

	@Test
	public void filterRowShowsCountAndMarksChecked() {
		TotalNumber all = new TotalNumber();
		all.type = "全部";
		all.number = 7;
		all.isCheck = true;
		TotalNumber one = new TotalNumber();
		one.type = "法院公告";
		one.number = 5;
		// The checked item gets background 0xff4a4c4f and an unchecked one 0xff303240; each label
		// is the type followed by the number in parentheses.
		SearchAllFilterAdapter a = new SearchAllFilterAdapter(app, new ArrayList<TotalNumber>(Arrays.asList(all, one)));
		View row = a.getView(0, null, parent);
		SearchAllFilterAdapter.HolderView h = (SearchAllFilterAdapter.HolderView) row.getTag();
		assertEquals("全部(7)", h.textView_itemFilter.getText().toString());
		assertEquals(0xff4a4c4f, ((ColorDrawable) h.view_search_item.getBackground()).getColor());
		a.getView(1, row, parent);
		assertEquals("法院公告(5)", h.textView_itemFilter.getText().toString());
		assertEquals(0xff303240, ((ColorDrawable) h.view_search_item.getBackground()).getColor());
	}

	@Test
	public void ownedServiceRowShowsLabelsAndCounts() {
		UserService s = new UserService();
		s.projectContentTitle = "基础套餐";
		s.startDay = "2015-01-01";
		s.endDay = "2016-01-01";
		s.totalNumber = "3";
		s.totalMaxNumber = "100";
		s.userservice_allError = " ";
		// One group with one child list; group titles and child lists are matched by index.
		List<List<UserService>> childs = new ArrayList<List<UserService>>();
		childs.add(Arrays.asList(s));
		HavePackageAdapter a = new HavePackageAdapter(app, Arrays.asList("基础查询"), childs);
		HavePackageAdapter.HolderGroupView g = (HavePackageAdapter.HolderGroupView) a.getGroupView(0, true, null, parent).getTag();
		assertEquals("基础查询", g.tv.getText().toString());
		HavePackageAdapter.HolderView h = (HavePackageAdapter.HolderView) a.getChildView(0, 0, true, null, parent).getTag();
		// shown and views are parallel, with labels and values alternating and the title last, so
		// both must keep the same length and order.
		String[] shown = { "起始时间：", "2015-01-01", "结束时间：", "2016-01-01", "查看篇数：", "3", "套餐篇数：", "100", "基础套餐" };
		TextView[] views = { h.userservice_startTT, h.userservice_startT, h.userservice_endTT, h.userservice_endT,
				h.userservice_seeCountT, h.userservice_seeCount, h.userservice_allCountT, h.userservice_allCount, h.userservice_title };
		for (int i = 0; i < views.length; i++)
			assertEquals(shown[i], views[i].getText().toString());
	}
}
