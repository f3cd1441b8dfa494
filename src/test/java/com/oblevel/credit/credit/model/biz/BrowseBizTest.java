/*
 * Feeds hand-written JSON records to BrowseBiz's detail parsers and checks the map each one
 * returns. Covered are the executed-person, judgment, property-list, notice and hearing parsers.
 * Each test builds a JSONObject literal (org.json accepts the unquoted keys), calls one loader and
 * asserts on the keys. Those keys are Chinese labels or raw field names.
 */
package com.oblevel.credit.credit.model.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The detail parsers: each record type's JSON into the map its page shows. */
@RunWith(RobolectricTestRunner.class)
public class BrowseBizTest {
	private final BrowseBiz biz = new BrowseBiz();

	@Test
	public void executedPersonKeepsKnownFieldsAsLabels() throws Exception {
		// Of the eight input fields, seven come back and the extra field other is dropped. Most
		// values gain a leading ':' and are trimmed, so ' 110 ' becomes ':110'. execMoney 5000
		// becomes ':5000元', and pname alone keeps its own key and has no prefix.
		HashMap<String, Object> m = biz.loadAllListDetailData(new JSONObject(
				"{partyCardNum:' 110 ',caseCode:'(2015)1',caseState:'执行中',execCourtName:'甲院',"
				+ "pname:'张三',caseCreateTime:'2015-01-02',execMoney:5000,other:'x'}"));
		assertEquals(7, m.size());
		assertEquals(":110", m.get("身份"));
		assertEquals(":(2015)1", m.get("案号"));
		assertEquals(":执行中", m.get("案件状态"));
		assertEquals(":甲院", m.get("执行法院"));
		assertEquals("张三", m.get("pname"));
		assertEquals(":2015-01-02", m.get("立案时间"));
		assertEquals(":5000元", m.get("执行标的"));
	}

	@Test
	public void judgmentReadsInfoJudgesAndTopicOrKeepsWhatCameFirst() throws Exception {
		String info = "Info:{Title:'甲诉乙',TrailCourtName:'甲院',WritNumber:'(2015)1',CaseNumber:'判决书',"
				+ "TrailVerdictDate:'2015-01-02',Reporter:'丙',TrialTime:'2015-01-01'},Content:{FullContent:'全文'}";
		// The three judges fill ChiefJudge, PeopleAssessors1 and PeopleAssessors2 in array order,
		// and TopicTitle under Topics supplies 案由.
		HashMap<String, Object> m = biz.load31ListDetailData(new JSONObject("{" + info
				+ ",Judges:[{JudgeName:'审判长'},{JudgeName:'陪审1'},{JudgeName:'陪审2'}],Topics:{TopicTitle:'借款'}}"));
		assertEquals("甲诉乙", m.get("案例标题"));
		assertEquals("甲院", m.get("审理法院"));
		assertEquals("(2015)1", m.get("文书字号"));
		assertEquals("判决书", m.get("文书类型"));
		assertEquals("2015-01-02", m.get("审结日期"));
		assertEquals("丙", m.get("书记员"));
		assertEquals("2015-01-01", m.get("TrialTime"));
		assertEquals("全文", m.get("FullContent"));
		assertEquals("审判长", m.get("ChiefJudge"));
		assertEquals("陪审1", m.get("PeopleAssessors1"));
		assertEquals("陪审2", m.get("PeopleAssessors2"));
		assertEquals("借款", m.get("案由"));
		// two judges: what came before stays, the rest is missing
		m = biz.load31ListDetailData(new JSONObject("{" + info + ",Judges:[{JudgeName:'a'},{JudgeName:'b'}]}"));
		assertEquals("全文", m.get("FullContent"));
		// b, the second of two judges, fills PeopleAssessors1; with no third judge
		// PeopleAssessors2 is never set, and the input has no Topics, so 案由 is absent.
		assertEquals("b", m.get("PeopleAssessors1"));
		assertFalse(m.containsKey("PeopleAssessors2"));
		assertFalse(m.containsKey("案由"));
	}

	@Test
	public void propertyListsGiveCountAndPairs() throws Exception {
		// Each property i becomes t<i> for its name and q<i> for its value, plus count, so two
		// entries give 2*2+1 = 5 keys; the field names are read as spelled here, ProPertys and
		// ProPeryVolue.
		HashMap<String, Object> m = biz.load35ListDetailData(new JSONObject(
				"{ProPertys:[{PropertyName:'原告',ProPeryVolue:'甲'},{PropertyName:'被告',ProPeryVolue:'乙'}]}"));
		assertEquals(5, m.size());
		assertEquals(2, m.get("count"));
		assertEquals("原告", m.get("t0"));
		assertEquals("甲", m.get("q0"));
		assertEquals("被告", m.get("t1"));
		assertEquals("乙", m.get("q1"));
		// load147 uses the same t/q layout but reads infoProperties and PropertyValue.
		m = biz.load147ListDetailData(new JSONObject("{infoProperties:[{PropertyName:'名称',PropertyValue:'丙'}]}"));
		assertEquals(1, m.get("count"));
		assertEquals("名称", m.get("t0"));
		assertEquals("丙", m.get("q0"));
	}

	@Test
	public void noticeAndHearingFields() throws Exception {
		// PersonName is stored under Title, and the content comes from the field spelled Cotent;
		// the court, position and date fields keep their JSON names as keys.
		HashMap<String, Object> m = biz.load33ListDetailData(new JSONObject("{PersonName:'张三',Type:'送达',Cotent:'内容',"
				+ "TrailCourtName:'甲院',PubPosition:'版面',ShowDate:'2015-01-02',PostDate:'2015-01-01'}"));
		assertEquals("张三", m.get("Title"));
		assertEquals("送达", m.get("类型"));
		assertEquals("内容", m.get("内容"));
		assertEquals("甲院", m.get("TrailCourtName"));
		assertEquals("版面", m.get("PubPosition"));
		assertEquals("2015-01-02", m.get("ShowDate"));
		assertEquals("2015-01-01", m.get("PostDate"));
		// Court room, opening time and writ number come from Info; the Judges array is read by
		// position, with entry 0 giving 时间, entry 1 案号 and entry 2 法庭2.
		m = biz.load36ListDetailData(new JSONObject("{Info:{TrailCourtYard:'一庭',OpenTime:'9:00',WritNumber:'(2015)2'},"
				+ "Judges:[{ProPeryVolue:'上午'},{ProPeryVolue:'(2015)3'},{ProPeryVolue:'二庭'}]}"));
		assertEquals("一庭", m.get("法庭"));
		assertEquals("9:00", m.get("开庭时间"));
		assertEquals("(2015)2", m.get("文书字号"));
		assertEquals("上午", m.get("时间"));
		assertEquals("(2015)3", m.get("案号"));
		assertEquals("二庭", m.get("法庭2"));
	}
}
