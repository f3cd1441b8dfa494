/*
 * Tests how MainQueryBiz turns search and monitor answers into Browse rows and TotalNumber counts,
 * and the URL it builds for a typed search. setUp writes types 32 and 33 into the database before
 * creating the parser, and the tests expect those names on rows of those types. page() builds the
 * TotalNumber/Models layout the search parsers read. parseAll runs all three search parsers on one
 * page, so rules they share are checked against each.
 */
package com.oblevel.credit.credit.model.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oblevel.credit.model.db.DBBiz;
import com.oblevel.credit.model.entity.Browse;
import com.oblevel.credit.model.entity.DataTypes;
import com.oblevel.credit.model.entity.TotalNumber;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search list and count parsers, with type names from the type table. */
@RunWith(RobolectricTestRunner.class)
public class MainQueryBizTest {
	private MainQueryBiz biz;

	@Before
	public void setUp() {
		DBBiz db = new DBBiz(RuntimeEnvironment.getApplication());
		db.addType(new DataTypes(32, "被执行人"));
		db.addType(new DataTypes(33, "法院公告"));
		biz = new MainQueryBiz(RuntimeEnvironment.getApplication());
	}

	/** A page of models; each argument is one FieldValue. */
	private static JSONObject page(int total, String... fields) throws Exception {
		JSONArray models = new JSONArray();
		// Each field string becomes one model's FieldValue; TotalNumber is set on its own, so a
		// test can pass a total that differs from the model count.
		for (String f : fields)
			models.put(new JSONObject().put("FieldValue", new JSONObject(f)));
		return new JSONObject().put("TotalNumber", total).put("Models", models);
	}

	/** The three search parsers on one page. */
	private List<ArrayList<Browse>> parseAll(JSONObject json) {
		List<ArrayList<Browse>> all = new ArrayList<ArrayList<Browse>>();
		all.add(biz.loadAllListData(json, "0"));
		all.add(biz.loadAllPersonListData(json, "0"));
		all.add(biz.loadAllCompanyListData(json));
		return all;
	}

	@Test
	public void typeIdTitleAndTableIdFromTaggedFields() throws Exception {
		// t may carry <em> highlight tags and several space-separated ids, and the first id is
		// taken: '<em>33</em> 151' gives 33 and '32 33' gives 32. Tags are also removed from
		// titles, which are read from name, 案件标题 or title.
		JSONObject json = page(7,
				"{t:'<em>33</em> 151',name:'<em>张</em>三',title:'x',_tableid:'a1'}",
				"{t:'<em>32</em>',案件标题:'<em>b</em>',_tableid:'b1'}",
				"{t:'32 33',title:'c',_tableid:'c1',lawcaseid:'L0'}",
				"{t:'31',lawcaseid:'L1',_tableid:'T1'}",
				"{t:'<em>31</em>',lawcaseid:'L2',_tableid:'T2'}",
				"{t:'31 33',lawcaseid:'L3',_tableid:'T3'}",
				"{title:'d',_tableid:'d1'}");
		for (ArrayList<Browse> rows : parseAll(json)) {
			assertEquals(7, rows.size());
			assertEquals("33", rows.get(0).intt);
			assertEquals("法院公告", rows.get(0).t);
			assertEquals("张三", rows.get(0).title);
			assertEquals("32", rows.get(1).intt);
			assertEquals("被执行人", rows.get(1).t);
			assertEquals("b", rows.get(1).title);
			assertEquals("32", rows.get(2).intt);
			assertEquals("c", rows.get(2).title);
			// lawcaseid only for type 31 exactly; a model without t has no type
			assertEquals("", rows.get(6).intt);
			// tableid is lawcaseid only when t is exactly 31, tagged or not (rows 3 and 4). '31
			// 33', '32 33' and a row without t all keep _tableid.
			String[] ids = { "a1", "b1", "c1", "L1", "L2", "T3", "d1" };
			for (int i = 0; i < ids.length; i++)
				assertEquals(ids[i], rows.get(i).tableid);
		}
	}

	@Test
	public void searchAllLabelsCourtCodeAndTimePerType() throws Exception {
		// The court label depends on the type: 32 and 147 get 执行法院, 33 gets 公告法院 and 36 gets 证件.
		// An unlisted type such as 99 gets plain 法院, and 34, 35, 31 and 38 get none. Every row
		// carries the paytype argument '2' and an empty error.
		ArrayList<Browse> rows = biz.loadAllListData(page(9,
				"{t:'32',court:'<em>甲</em>院',_tableid:'1',tabletime:'1500033600',tabletimename:'立案日期'}",
				"{t:'33',court:'乙院',q:'<em>q</em>1',_tableid:'2'}",
				"{t:'36',court:'证',code:'100',q:'q3',_tableid:'3'}",
				"{t:'34',court:'x',code:'5',_tableid:'4'}",
				"{t:'147',court:'丙',_tableid:'5'}",
				"{t:'99',court:'丁',_tableid:'6'}",
				"{t:'35',code:'无',案件字号:'(2015)1号',_tableid:'7'}",
				"{t:'31',court:'x',q:'q8',codename:'null',_tableid:'8'}",
				"{t:'38',court:'x',_tableid:'9'}"), "2");
		String[] courts = { "执行法院：甲院", "公告法院：乙院", "证件：证", "", "执行法院：丙", "法院：丁", "", "", "" };
		for (int i = 0; i < courts.length; i++) {
			assertEquals(courts[i], rows.get(i).court);
			assertEquals("2", rows.get(i).paytype);
			assertEquals("", rows.get(i).error);
		}
		// tabletime is read as seconds, 1500033600 formatting as 2017-07-14, and tabletimename
		// gains an ASCII colon.
		assertEquals("2017-07-14", rows.get(0).tabletime);
		assertEquals("立案日期:", rows.get(0).tabletimename);
		assertEquals("q1", rows.get(1).q);
		// Types 36 and 34 append 元 to code. For type 35 the code '无' is blanked, and the codename
		// comes from 案件字号 with a full-width colon. A codename that is the text 'null' becomes
		// empty.
		assertEquals("100元", rows.get(2).code);
		assertEquals("q3", rows.get(2).q);
		assertEquals("5元", rows.get(3).code);
		assertEquals("", rows.get(6).code);
		assertEquals("(2015)1号：", rows.get(6).codename);
		assertEquals("q8", rows.get(7).q);
		assertEquals("", rows.get(7).codename);
	}

	@Test
	public void personLabelsCourtCodeAndTimePerType() throws Exception {
		// The person parser labels the time by type: 32 gives 立案时间, 35 gives 开庭时间 and the others
		// give 审结时间. For type 32 it reads the court from 执行法院 ahead of court, and it leaves q
		// empty on every row here.
		ArrayList<Browse> rows = biz.loadAllPersonListData(page(5,
				"{t:'31',name:'n',title:'<em>T</em>',_tableid:'1'}",
				"{t:'32',执行法院:'甲',court:'乙',_tableid:'2'}",
				"{t:'35',_tableid:'3'}",
				"{t:'33',q:'x',code:'',案例号:'A1',court:'丙',_tableid:'4'}",
				"{t:'34',code:'c',案件字号:'Z9',_tableid:'5'}"), "3");
		String[] times = { "审结时间：", "立案时间：", "开庭时间：", "审结时间：", "审结时间：" };
		String[] courts = { "", "执行法院：甲", "", "公告法院：丙", "" };
		for (int i = 0; i < times.length; i++) {
			assertEquals(times[i], rows.get(i).tabletimename);
			assertEquals(courts[i], rows.get(i).court);
			assertEquals("", rows.get(i).q);
		}
		assertEquals("T", rows.get(0).title);
		// For type 33 with an empty code, 案例号 supplies both the code and its label. For type 34,
		// 案件字号 supplies the label and the code gets 元 appended.
		assertEquals("A1", rows.get(3).code);
		assertEquals("案例号：", rows.get(3).codename);
		assertEquals("Z9元", rows.get(4).code);
		assertEquals("案件字号：", rows.get(4).codename);
	}

	@Test
	public void companyLabelsCodenameWithAsciiColon() throws Exception {
		// The company parser ends codename with an ASCII colon where the other parsers use a
		// full-width one, and labels a type-33 court 执行法院 rather than 公告法院.
		Browse b = biz.loadAllCompanyListData(page(1,
				"{t:'33',court:'甲',code:'<em>c</em>',codename:'字号',q:'q',_tableid:'1'}")).get(0);
		assertEquals("执行法院：甲", b.court);
		assertEquals("c", b.code);
		assertEquals("字号:", b.codename);
		assertEquals("q", b.q);
	}

	@Test
	public void zeroTotalsGiveOnePlaceholderRow() throws Exception {
		// With a total of 0, the search-all and person parsers return one placeholder row: the
		// no-data message, an empty title, a one-space type and the given paytype. The company
		// parser returns an empty list instead.
		JSONObject empty = page(0);
		ArrayList<ArrayList<Browse>> lists = new ArrayList<ArrayList<Browse>>();
		lists.add(biz.loadAllListData(empty, "2"));
		lists.add(biz.loadAllPersonListData(empty, "2"));
		for (ArrayList<Browse> rows : lists) {
			assertEquals(1, rows.size());
			assertEquals("没有该对象的数据", rows.get(0).error);
			assertEquals("", rows.get(0).title);
			assertEquals(" ", rows.get(0).t);
			assertEquals("2", rows.get(0).paytype);
		}
		assertTrue(biz.loadAllCompanyListData(empty).isEmpty());
	}

	@Test
	public void typeCountsSumIntoCheckedAllEntry() throws Exception {
		// Ids are trimmed (' 33 ' becomes 33) and named from the type table. An entry without Num
		// is skipped, and Num may be a numeric string. A leading 全部 entry with empty t, the only
		// checked one, holds the sum 5+2=7. An empty array still yields that 全部 entry alone.
		ArrayList<TotalNumber> list = biz.loadAllListNumber(new JSONArray(
				"[{GroupFieldName:' 33 ',Num:5},{GroupFieldName:'x'},{GroupFieldName:'32',Num:'2'}]"));
		assertEquals(3, list.size());
		assertEquals("全部", list.get(0).type);
		assertEquals("", list.get(0).t);
		assertEquals(7, list.get(0).number);
		assertTrue(list.get(0).isCheck);
		assertEquals("33", list.get(1).t);
		assertEquals("法院公告", list.get(1).type);
		assertEquals(5, list.get(1).number);
		assertFalse(list.get(1).isCheck);
		assertEquals("被执行人", list.get(2).type);
		assertEquals(1, biz.loadAllListNumber(new JSONArray()).size());
	}

	@Test
	public void monitorListsPlaceholdersAndRows() throws Exception {
		// An answer with isSuccess false becomes one row whose error is the server's value and
		// whose paytype is empty.
		Browse refused = biz.loadMonitorAllListData(new JSONObject("{isSuccess:false,value:'请购买监控套餐!'}")).get(0);
		assertEquals("请购买监控套餐!", refused.error);
		assertEquals("", refused.paytype);
		// Zero results give one placeholder row asking the user to wait. Otherwise each model maps
		// Name to title, type to t, keyid to tableid and t to intt, with paytype '0'.
		ArrayList<Browse> none = biz.loadMonitorAllListData(new JSONObject("{TotalNumber:0,Models:[]}"));
		assertEquals(1, none.size());
		assertEquals("请耐心等待数据更新!", none.get(0).error);
		Browse row = biz.loadMonitorAllListData(new JSONObject(
				"{TotalNumber:1,Models:[{Name:'张三',type:'法院公告',keyid:'9',t:'33'}]}")).get(0);
		assertEquals("张三", row.title);
		assertEquals("法院公告", row.t);
		assertEquals("9", row.tableid);
		assertEquals("33", row.intt);
		assertEquals("0", row.paytype);
		assertEquals("", row.error);

		// The P variant accepts TotalNumber as the string '0', and its placeholder ends with a
		// full-width exclamation mark, unlike the ASCII one above.
		assertEquals("请耐心等待数据更新！", biz.loadMonitorAllListDataP(new JSONObject("{TotalNumber:'0'}")).get(0).error);
		// a post time with milliseconds and a zone offset gives its day too
		ArrayList<Browse> rows = biz.loadMonitorAllListDataP(new JSONObject("{TotalNumber:2,Models:[{Name:'a',type:'b',t:'33',"
				+ "keyid:7,PostTime:'/Date(1500033600000)/'},{Name:'c',type:'b',t:'33',keyid:8,PostTime:'/Date(1500033600123+0800)/'}]}"));
		// A numeric keyid 7 becomes the string '7'; the millisecond value inside /Date(...)/
		// formats to the same day whether or not an offset follows.
		row = rows.get(0);
		assertEquals("a", row.title);
		assertEquals("7", row.tableid);
		assertEquals("2017-07-14", row.tabletime);
		assertEquals("2017-07-14", rows.get(1).tabletime);
		assertEquals("0", row.paytype);
		assertEquals("", row.error);
	}

	@Test
	public void typeSearchUrlCarriesPageQueryAndType() throws Exception {
		// getData adds one to the page (1 gives pageIndex 2), uses 20 rows a page and puts the
		// query under q and the type under t. The third argument appears as m in the URL. These
		// JSON keys start lowercase, unlike those of DoNetAPIManager's helpers.
		String url = biz.getData("", "张 三", 22, 1, "33");
		String prefix = "http://m.search-service.example/Search.aspx?m=22&w=";
		assertTrue(url, url.startsWith(prefix));
		// This is the basic decoder, not the MIME one, so the payload must contain no line breaks
		// to decode.
		JSONObject w = new JSONObject(new String(Base64.getDecoder().decode(url.substring(prefix.length())), "UTF-8"));
		assertEquals(2, w.getInt("pageIndex"));
		assertEquals(20, w.getInt("pageSize"));
		assertEquals("张 三", w.getJSONObject("fieldValue").getJSONObject("q").getString("Value"));
		assertEquals("33", w.getJSONObject("fieldValue").getJSONObject("t").getString("Value"));
	}
}
