/*
 * Turns JSON answers for detail screens into HashMaps from display label to text. Each loading
 * method builds a new map in the shared mapShow field and returns it, so the field holds only the
 * result of the latest call. Five of the methods catch JSONException and return whatever was put
 * before the failing field, so a missing key yields a partial map rather than an error.
 * loadAllListDetailData instead throws the exception to its caller.
 */
package com.oblevel.credit.credit.model.biz;

import com.oblevel.credit.model.entity.Detail;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseBiz {
	private Detail detail = new Detail();
	private String key;
	private String value;
	private Map<String, Object> map,mapShow;
	@SuppressWarnings("unused")
	private Map<String, String> mapjson;

	
	/**
	 * Copies every top-level key into map as a trimmed string, then picks seven known keys into
	 * mapShow under Chinese labels. Keys absent from the JSON are left out. Each value except
	 * pname gets a leading colon, and execMoney also gets 元 appended, e.g. 5000 shows as ":5000元".
	 */
	public HashMap<String, Object> loadAllListDetailData(JSONObject jsondata) throws JSONException {
		map = new HashMap<String, Object>();
		mapShow = new HashMap<String, Object>();
		//把json对象里的数据赋值给map集合
			Iterator its = jsondata.keys();
		while (its.hasNext()) {
			key = its.next().toString().trim();
			// toString gives the JSON text of nested objects, arrays and numbers; a JSON null
			// becomes the string "null".
			value = jsondata.get(key).toString().trim();
			map.put(key, value);
		}
		// 分类填充
			if(map.containsKey("partyCardNum")){
			mapShow.put("身份", ":"+map.get("partyCardNum"));
			}
			if(map.containsKey("caseCode")){
			mapShow.put("案号", ":"+map.get("caseCode"));
			}
			if(map.containsKey("caseState")){
			mapShow.put("案件状态", ":"+map.get("caseState"));
			}
			if(map.containsKey("execCourtName")){
			mapShow.put("执行法院", ":"+map.get("execCourtName"));
			}
			if(map.containsKey("pname")){
			mapShow.put("pname", map.get("pname"));
			}
			if(map.containsKey("caseCreateTime")){
			mapShow.put("立案时间", ":"+map.get("caseCreateTime"));
			}
			if(map.containsKey("execMoney")){
			mapShow.put("执行标的", ":"+map.get("execMoney")+"元");
			}

		// The cast holds because mapShow was just created as a HashMap.
		return (HashMap<String, Object>) mapShow;
	}

	/**
	 * Reads case fields from Info, the full text from Content, the first three Judges entries and
	 * the title from Topics, in that order. A failure stops filling at that point; for example, a
	 * Judges array of two entries keeps the chief judge and the first assessor but lacks
	 * PeopleAssessors2 and 案由.
	 */
	public HashMap<String, Object> load31ListDetailData(JSONObject jsonObject) {
		mapShow = new HashMap<String, Object>();
		try {
			JSONObject jsonobject = jsonObject.getJSONObject("Info");
			String title=jsonobject.getString("Title");
			mapShow.put("案例标题", title);
			mapShow.put("审理法院", jsonobject.getString("TrailCourtName"));
			mapShow.put("文书字号", jsonobject.getString("WritNumber"));
			mapShow.put("文书类型", jsonobject.getString("CaseNumber"));
			mapShow.put("审结日期", jsonobject.getString("TrailVerdictDate"));
			mapShow.put("书记员", jsonobject.getString("Reporter"));
			mapShow.put("TrialTime", jsonobject.getString("TrialTime"));
			
			JSONObject content = jsonObject.getJSONObject("Content");
			mapShow.put("FullContent", content.getString("FullContent"));
			
			JSONArray array = jsonObject.getJSONArray("Judges");
			JSONObject jo=array.getJSONObject(0);
			mapShow.put("ChiefJudge", jo.getString("JudgeName"));
			JSONObject jo1=array.getJSONObject(1);
			mapShow.put("PeopleAssessors1", jo1.getString("JudgeName"));
			JSONObject jo2=array.getJSONObject(2);
			mapShow.put("PeopleAssessors2", jo2.getString("JudgeName"));
			
			JSONObject topics = jsonObject.getJSONObject("Topics");
			mapShow.put("案由", topics.getString("TopicTitle"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (HashMap<String, Object>) mapShow;
	}
	/**
	 * Flattens the ProPertys array into numbered pairs: "count" holds its length, and entry i sets
	 * "t"+i to PropertyName and "q"+i to ProPeryVolue. Two entries give the keys count=2, t0, q0,
	 * t1 and q1. If an entry lacks a field, count still gives the full length even though the
	 * later keys are missing.
	 */
	public HashMap<String, Object> load35ListDetailData(JSONObject jsonObject) {
		System.out.println(jsonObject+"：35");
		mapShow = new HashMap<String, Object>();
		try {
			JSONArray array = jsonObject.getJSONArray("ProPertys");
			mapShow.put("count", array.length());
			for (int i = 0; i < array.length(); i++) {
				
				JSONObject jsonobject = array.getJSONObject(i);
				mapShow.put("t" + i, jsonobject.getString("PropertyName"));
				mapShow.put("q" + i,jsonobject.getString("ProPeryVolue"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (HashMap<String, Object>) mapShow;
	}
	
	/**
	 * Reads seven fields straight from the top level, with the person name stored under Title.
	 * Filling stops at the first missing field.
	 */
	public HashMap<String, Object> load33ListDetailData(JSONObject jsonObject) {
		mapShow = new HashMap<String, Object>();
		try {
			mapShow.put("Title", jsonObject.getString("PersonName"));
			mapShow.put("类型", jsonObject.getString("Type"));
			mapShow.put("内容", jsonObject.getString("Cotent"));
			mapShow.put("TrailCourtName",jsonObject.getString("TrailCourtName"));
			mapShow.put("PubPosition", jsonObject.getString("PubPosition"));
			mapShow.put("ShowDate",jsonObject.getString("ShowDate"));
			mapShow.put("PostDate",jsonObject.getString("PostDate"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (HashMap<String, Object>) mapShow;
	}
	/**
	 * Takes the court, opening time and document number from Info, then the ProPeryVolue of the
	 * first three Judges entries, in that order.
	 */
	public HashMap<String, Object> load36ListDetailData(JSONObject jsonObject) {
		mapShow = new HashMap<String, Object>();
		try {
			
			JSONObject jsonobject = jsonObject.getJSONObject("Info");
			
			
			mapShow.put("法庭", jsonobject.getString("TrailCourtYard"));
			mapShow.put("开庭时间", jsonobject.getString("OpenTime"));
			mapShow.put("文书字号", jsonobject.getString("WritNumber"));
			JSONArray array = jsonObject.getJSONArray("Judges");
			JSONObject jo=array.getJSONObject(0);
			mapShow.put("时间", jo.getString("ProPeryVolue"));
			JSONObject jo1=array.getJSONObject(1);
			mapShow.put("案号", jo1.getString("ProPeryVolue"));
			JSONObject jo2=array.getJSONObject(2);
			mapShow.put("法庭2", jo2.getString("ProPeryVolue"));
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (HashMap<String, Object>) mapShow;
	}
	/**
	 * Uses the same numbered count/t/q scheme as load35ListDetailData, read from infoProperties
	 * with PropertyValue as the value field.
	 */
	public HashMap<String, Object> load147ListDetailData(JSONObject jsonObject) {
		mapShow = new HashMap<String, Object>();
		try {
			JSONArray array = jsonObject.getJSONArray("infoProperties");
			mapShow.put("count", array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonobject = array.getJSONObject(i);
				mapShow.put("t" + i, jsonobject.getString("PropertyName"));
				mapShow.put("q" + i,jsonobject.getString("PropertyValue"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (HashMap<String, Object>) mapShow;
	}
}
