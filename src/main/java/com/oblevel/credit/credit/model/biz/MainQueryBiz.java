/*
 * Builds request URLs for a paged search service and turns its JSON replies into lists of Browse
 * rows and per-type TotalNumber counts for display. The constructor loads a typeid-to-name map
 * from DBBiz once, and every parser uses it to turn a row's "t" value into a type name. Each URL
 * builder serializes a StringWhere with Gson, Base64-encodes it, strips line breaks and appends it
 * after the m value. The parsers strip <em>…</em> highlight tags, fill Browse fields according to
 * the typeid, and convert second-based timestamps through getDataTime. JSON errors are printed and
 * whatever list was built so far is returned.
 */
package com.oblevel.credit.credit.model.biz;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.oblevel.credit.credit.utils.EncryptUtil;
import com.oblevel.credit.credit.utils.StringWhere;
import com.oblevel.credit.model.db.DBBiz;
import com.oblevel.credit.model.entity.Browse;
import com.oblevel.credit.model.entity.TotalNumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainQueryBiz {
	/**
	 * Overwritten with the m argument by every URL builder just before it is appended, so it only
	 * ever holds the m of the most recent call.
	 */
	private String mValue;
	public Context context;
	private DBBiz dbBiz;
	/**
	 * Filled once in the constructor and read by every parser; a typeid missing from the table
	 * maps to null, so Browse.t can end up null.
	 */
	private Map<String, String> dataTypeMap;
	
	/**
	 * The type table is queried here, so the map reflects the database at construction time and
	 * later changes are not seen by this instance.
	 */
	public MainQueryBiz(Context context){
		this.context = context;
		dbBiz = new DBBiz(context);
		dataTypeMap = dbBiz.queryType();
	}
	
	/** 
     * 用于数据条数统计 
     *  
     * @return URL 
     */  
    public String getDataNumber(String type, String q, int m, int index) {  
        // Builds the same URL as the four-argument getData: a search on q, sorted by tabletime
        // with the arguments 6 and true, 20 rows per page.
        StringBuffer url = new StringBuffer();  
        String baseUrl = "http://m.search-service.example/Search.aspx";  
        try {  
            String jsonStrUser = "";  
            mValue = String.valueOf(m);  
            // 实例化一个StringWhere对象  
            StringWhere user = new StringWhere();  
            // Callers count pages from zero and the service from one, so index 0 requests page 1
            // and index 2 requests page 3 (rows 41 to 60).
            user.pageIndex = index + 1 ; 
            user.pageSize = 20;   
			// AddWhere方法用于进行搜索条件赋值  
			user.AddWhere("q", q);  
            // AddSort方法用于进行排序条件赋值  
            user.AddSort("tabletime", 6, true);  
            // 实例化一个gson  
            Gson gson = new Gson();  
            // 将user对象转成json字符串  
            jsonStrUser = gson.toJson(user);  
            // 将json字符串转成base64的encode  
            jsonStrUser = EncryptUtil.encryptBASE64(jsonStrUser)  
                    .replaceAll("\r|\n", "");  
            // 拼装路径  
            url.append(baseUrl);  
            // The result has the form baseUrl?m=<m>&w=<Base64 of the StringWhere JSON>, with the
            // encoder's line breaks already removed so the query stays on one line.
            url.append("?m=");  
            url.append(mValue);  
            url.append("&w=");  
            url.append(jsonStrUser);  
        } catch (Exception e) {  
            // Any failure while building is only printed, so the returned string may be empty or
            // stop partway, for example without the w part.
            e.printStackTrace();  
        }  
        return url.toString();  
    }  
  
    /**
     * Turns the service's grouped counts into filter entries. Entry 0 is a checked "all" row whose
     * number is the sum of every group; each array element adds one unchecked row. For groups with
     * Num 3 and 5 the list has three entries and entry 0 holds 8.
     */
    public ArrayList<TotalNumber> loadAllListNumber(JSONArray array){  
        ArrayList<TotalNumber> list = new ArrayList<TotalNumber>();  
          
		/**
		 * 第一项为"全部"，其number为各类型条数之和
		 */  
		TotalNumber numberAll = new TotalNumber();
		numberAll.type = "\u5168\u90e8"; // type: 数据类型(人民法院公告...)
		numberAll.t = ""; // t: 数据typeid
		numberAll.number = 0;
		numberAll.isCheck = true;
		list.add(numberAll);
          
        for(int i = 0; i < array.length(); i++){  
            JSONObject object;  
            try {  
                object = array.getJSONObject(i);  
                TotalNumber number = new TotalNumber();  
                // GroupFieldName holds the typeid. It is trimmed so that it matches the keys of
                // dataTypeMap, which then supplies the display name.
                String typeG = object.getString("GroupFieldName").toString().trim();
                number.t = typeG;  
                // 根据t从数据类型表获取对应的类型名称
                number.type = dataTypeMap.get(typeG);
				// 获取每个type的条数: Num，并累加到"全部"
                int num = object.getInt("Num");  
                // Num is read before the total is updated, so an element that lacks Num throws
                // first and is left out of both the total and the list, which keeps entry 0 equal
                // to the sum of the rows shown.
                list.get(0).number = list.get(0).number + num;
                number.number = num;  
                number.isCheck = false;  
                list.add(number);  
                  
            } catch (JSONException e) {  
                // A bad element is printed and skipped, and the loop goes on with the next one.
                e.printStackTrace();  
            }  
              
        }  
        return list;  
    }  
     
    /** 
     * 获取所有类型数据的URL 
     *  
     * @return URL 
     */  
    public String getData(String type, String q, int m, int index) {  
        // Identical to getDataNumber: a search on q alone, page index+1, 20 rows, sorted by
        // tabletime.
        StringBuffer url = new StringBuffer();  
        String baseUrl = "http://m.search-service.example/Search.aspx";  
        try {  
            String jsonStrUser = "";  
            mValue = String.valueOf(m);  
            // 实例化一个StringWhere对象  
            StringWhere user = new StringWhere();  
            user.pageIndex = index + 1 ; 
            user.pageSize = 20;   
			// AddWhere方法用于进行搜索条件赋值  
			user.AddWhere("q", q);  
            // AddSort方法用于进行排序条件赋值  
            user.AddSort("tabletime", 6, true);  
            // 实例化一个gson  
            Gson gson = new Gson();  
            // 将user对象转成json字符串  
            jsonStrUser = gson.toJson(user);  
            // 将json字符串转成base64的encode  
            jsonStrUser = EncryptUtil.encryptBASE64(jsonStrUser)  
                    .replaceAll("\r|\n", "");  
            // 拼装路径  
            url.append(baseUrl);  
            url.append("?m=");  
            url.append(mValue);  
            url.append("&w=");  
            url.append(jsonStrUser);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return url.toString();  
    }  

	/**
	 * 获取具体类型的数据，通过StringWhere对象设置搜索条件
	 *
	 * @param type
	 * @param q
	 * @param m
	 * @param index
	 * @param t
	 * @return URL
	 */
	public String getData(String type, String q, int m, int index, String t) {
		// Same URL as the four-argument getData plus a second condition on t, which narrows the
		// search to one typeid such as an entry from loadAllListNumber.
		StringBuffer url = new StringBuffer();
		String baseUrl = "http://m.search-service.example/Search.aspx";
		try {
			String jsonStrUser = "";
			mValue = String.valueOf(m);
			// 实例化一个StringWhere对象
			StringWhere user = new StringWhere();
			user.pageIndex = index + 1 ;
			user.pageSize = 20;
			user.AddWhere("q", q);
			// Added after q, so the serialized conditions list q first and then t.
			user.AddWhere("t", t);
			// AddSort方法用于进行排序条件赋值
			user.AddSort("tabletime", 6, true);
			// 实例化一个gson
			Gson gson = new Gson();
			// 将user对象转成json字符串
			jsonStrUser = gson.toJson(user);
			// 将json字符串转成base64的encode
			jsonStrUser = EncryptUtil.encryptBASE64(jsonStrUser)
					.replaceAll("\r|\n", "");
			// 拼装路径
			url.append(baseUrl);
			url.append("?m=");
			url.append(mValue);
			url.append("&w=");
			url.append(jsonStrUser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url.toString();
	}


	
	/** 
	 * 所有list数据解析 
	 *  
	 * @return list 
	 */  
	public ArrayList<Browse> loadAllListData(JSONObject jsonObject, String paytype) {  
		// Parses one page of search results into Browse rows. A TotalNumber of 0 yields a single
		// placeholder row carrying the "no data" message; otherwise each element of Models becomes
		// one row whose fields depend on its typeid.
		ArrayList<Browse> aalist = new ArrayList<Browse>();  
		try {
			// Declared outside the loop, so a model without "t" leaves intt at the previous
			// model's value, and the per-type branches further down then use that value even
			// though browse.intt is "".
			String intt = null;
			// 数据的总条数: TotalNumber
			int count = jsonObject.getInt("TotalNumber");
			// The placeholder row has every text field set to "", t set to a single space, and a
			// non-empty error, which tells it apart from real rows whose error is "".
			if (count == 0) {
				Browse browse = new Browse();
				browse.error = "\u6ca1\u6709\u8be5\u5bf9\u8c61\u7684\u6570\u636e"; // 没有该对象的数据
				browse.title = ""; // 标题为空
				browse.tableid = "";
				browse.tabletime = "";
				browse.code = "";
				browse.court = "";
				browse.q = "";
				browse.t = " ";
				browse.codename = "";
				browse.intt = "";
				browse.paytype = paytype;
				aalist.add(browse);
			}
            // 数据的总条数: TotalNumber不为0
			else {
				// 获取所有的模块: Models
				JSONArray jsonArray = jsonObject.getJSONArray("Models");
				for (int i = 0; i < jsonArray.length(); i++) {
					Browse browse = new Browse();
					// 获取jsonArray中的所有jsonObject对象: Model
					JSONObject model = jsonArray.getJSONObject(i);
					// 获取具体字段值: FieldValue
					JSONObject fieldValue = model.getJSONObject("FieldValue");
					// 获取fieldValue的属性名(key)、属性值(value)
					Map<String, String> map = new HashMap<String, String>();
					// Every FieldValue entry is flattened to a trimmed string, so numbers become
					// their text and a JSON null becomes the text "null".
					Iterator it = fieldValue.keys();
					while (it.hasNext()) {
						String key = it.next().toString().trim();
						String value = fieldValue.get(key).toString().trim();
						map.put(key, value);
					}
					// 获取fieldValue的t,并进行切割字符串获取第1个空位置之前的字符(即获取type对应的typeid: t的字符)
					// 'fieldValue.t'
					if (map.containsKey("t")) {
						String str = map.get("t");
						// 关键字高亮标示: <em>包裹的字段
						// 字符串中包含<em>和空格类型
						if (str.contains("<em>") && str.contains(" ")) {
							str = str.replace("<em>", "");
							str = str.replace("</em>", " ");
							intt = str.substring(0, str.indexOf(" "));
							/**
							 * fieldValue.t：100 222
							 * str: 100
							 * intt: 100
							 */
						}
						// 字符串中包含<em>类型
						else if (str.contains("<em>")) {
							// Highlighted t without a space: "<em>100</em>" is cut before </em> to
							// "<em>100", and removing <em> leaves "100".
							str = str.substring(0, str.indexOf("</em>"));
							intt = str.replace("<em>", "");
						}
						// 字符串中包含空格
						else if (str.contains(" ")) {
							// Plain t with several values: "100 222" gives "100". The else branch
							// takes a single plain value as it is.
							intt = str.substring(0, str.indexOf(" "));
						} else {
							intt = map.get("t").replace("<em>", "").replace("</em>", "");
						}
						browse.intt = intt;
						// 把typeid(t)转换成对应的类型名称
						String t = dataTypeMap.get(intt);
						browse.t = t;
					} else {
						browse.intt = "";
						browse.t = " ";
					}
					// 获取标题(title)
					if (map.containsKey("name")) {
						// Title priority is name, then 案件标题, then title; the first key present
						// wins and the rest are ignored.
						browse.title = map.get("name").replace("<em>", "").replace("</em>", "");
					} else if (map.containsKey("案件标题")) {
						browse.title = map.get("案件标题").replace("<em>", "").replace("</em>", "");
					} else if(map.containsKey("title")){
						browse.title = map.get("title").replace("<em>", "").replace("</em>", "");
					} else {
						browse.title = "";
					}
					// 获取tableid
					boolean isLawCaseId = map.containsKey("lawcaseid")  ;
					String t = map.containsKey("t") ? map.get("t").replace("<em>", "").replace("</em>", "") : "";
					if(isLawCaseId == true && "31".equals(t)){
						browse.tableid = map.get("lawcaseid")
								.replace("<em>", "").replace("</em>", "");
					} else if(isLawCaseId == true && !"31".equals(t)){
						browse.tableid = map.get("_tableid")
								.replace("<em>", "").replace("</em>", "");
					} else if(isLawCaseId == false && "31".equals(t)){
						browse.tableid = map.get("_tableid")
								.replace("<em>", "").replace("</em>", "");
					} else if(isLawCaseId == false && !"31".equals(t)){
						browse.tableid = map.get("_tableid")
								.replace("<em>", "").replace("</em>", "");
					} else {
						browse.tableid = "";
					}
					// 获取tabletime(秒数转成日期)
					if (map.containsKey("tabletime")) {
						// tabletime must be a whole number of seconds; getDataTime turns it into a
						// yyyy-MM-dd string.
						browse.tabletime = getDataTime(map.get("tabletime")
								.replace("<em>", "").replace("</em>", ""));
					} else {
						browse.tabletime = "";
					}
					// 获取list数据的TabletimeName
					if (map.containsKey("tabletimename")) {
						// An ASCII colon is appended so the label can be shown directly before the
						// date.
						browse.tabletimename = map.get("tabletimename")
								.replace("<em>", "").replace("</em>", "")
								+ ":";
					} else {
						browse.tabletimename = "";
					}
					// 获取list数据的code
					// 获取案件编号: code
					String strCode = "";
					if (map.containsKey("code")) {
						strCode = map.get("code").replace("<em>", "").replace("</em>", "").toString().trim();
					}
					// 判断strCode是否是null、""、无
					if ("".equals(strCode) || "null".equals(strCode) || "无".equals(strCode) || strCode == null) {
						browse.code = "";
					} else {
						browse.code = strCode;
					}
					// 获取案件字号: codename
					String strCodeName = "";
					// The case number comes from 案例号, then 案件字号, then codename. Whatever the else
					// sets is overwritten by the check that follows, which appends a full-width
					// colon unless the value is "", "null" or "无".
					if (map.containsKey("案例号")) {
						strCodeName = map.get("案例号").replace("<em>", "").replace("</em>", "").toString().trim();
					} else if (map.containsKey("案件字号")) {
						// 获取案件字号
						strCodeName = map.get("案件字号").replace("<em>", "").replace("</em>", "").toString().trim();
					} else if (map.containsKey("codename")) {
						strCodeName = map.get("codename").replace("<em>", "").replace("</em>", "").toString().trim();
					} else {
						browse.codename = "";
					} if (!"".equals(strCodeName) && !"null".equals(strCodeName) && !"无".equals(strCodeName) && strCodeName != null) {
						browse.codename = strCodeName + "：";
					} else {
						browse.codename = "";
					}
					// From here the fields depend on the typeid. Types 31, 35, 38, 150, 63 and 129
					// show only q. Type 32 shows a court with an enforcement-court label. Types 33
					// and 151 show a court with an announcement-court label, plus q. Type 147
					// shows an enforcement court and q. Any other typeid shows a court with a
					// plain court label, plus q.
					if ("31".equals(intt)) {
						if (map.containsKey("q")) {
							browse.q = map.get("q").replace("<em>", "").replace("</em>", "");
						} else {
                            browse.q = "";
                        }
						browse.court = "";
					} else if ("32".equals(intt)) {
						// 获取t是否是被执行人: court
						if (map.containsKey("court")) {
							browse.court = "执行法院："
									+ map.get("court").replace("<em>", "")
									.replace("</em>", "");
						} else {
                            browse.court = "";
                        }
						browse.q = "";
					} else if ("33".equals(intt) || "151".equals(intt)) {
						// 获取t是否是公告: court
						if (map.containsKey("court")) {
							browse.court = "公告法院："
									+ map.get("court").replace("<em>", "")
									.replace("</em>", "");
						} else {
                            browse.court = "";
                        }
						// 获取t是否是公告: q
						if (map.containsKey("q")) {
							browse.q = map.get("q").replace("<em>", "").replace(
									"</em>", "");
						} else {
                            browse.q = "";
                        }
					} else if ("34".equals(intt)) {
						if (map.containsKey("q")) {
							browse.q = map.get("q").replace("<em>", "").replace("</em>", "");
						} else {
                            browse.q = "";
                        }

						// code不为空时加上单位"元"
						browse.court = "";
						// For type 34 a non-empty code is treated as an amount and gets the unit 元
						// appended, so a code of 5000 is shown as 5000元. Type 36 does the same
						// below.
						if (!"".equals(strCode)) {
							browse.code = strCode + "元";
						}
					} else if ("35".equals(intt)) {
						if (map.containsKey("q")) {
							browse.q = map.get("q").replace("<em>", "").replace("</em>", "");
						} else {
                            browse.q = "";
                        }
						browse.court = "";
					} else if ("36".equals(intt)) {
						if (map.containsKey("court")) {
							// Type 36 puts an identity document into the court field, labelled as
							// a document, rather than a court name.
							browse.court = "证件："
									+ map.get("court").replace("<em>", "")
									.replace("</em>", "");
						} else {
                            browse.court = "";
                        }
						if (map.containsKey("q")) {
							browse.q = map.get("q").replace("<em>", "").replace("</em>", "");
						} else {
                            browse.q = "";
                        }
						// code不为空时加上单位"元"
						if (!"".equals(strCode)) {
							browse.code = strCode + "元";
						}
					} else if ("38".equals(intt) || "150".equals(intt)) {
						if (map.containsKey("q")) {
							browse.q = map.get("q").replace("<em>", "").replace("</em>", "");
						} else {
                            browse.q = "";
                        }
						browse.court = "";
					} else if ("63".equals(intt)) {
						if (map.containsKey("q")) {
							browse.q = map.get("q").replace("<em>", "").replace("</em>", "");
						} else {
                            browse.q = "";
                        }
						browse.court = "";
					} else if ("129".equals(intt)) {
						if (map.containsKey("q")) {
							browse.q = map.get("q").replace("<em>", "").replace("</em>", "");
						} else {
                            browse.q = "";
                        }
						browse.court = "";
					} else if ("147".equals(intt)) {
						if (map.containsKey("court")) {
							browse.court = "执行法院："
									+ map.get("court").replace("<em>", "")
									.replace("</em>", "");
						} else {
                            browse.court = "";
                        }
						if (map.containsKey("q")) {
							browse.q = map.get("q").replace("<em>", "").replace("</em>", "");
						} else {
                            browse.q = "";
                        }
					} else {
						if (map.containsKey("court")) {
							browse.court = "法院："
									+ map.get("court").replace("<em>", "")
									.replace("</em>", "");
						} else {
                            browse.court = "";
                        }
						if (map.containsKey("q")) {
							browse.q = map.get("q").replace("<em>", "").replace("</em>", "");
						} else {
                            browse.q = "";
                        }
					}
					// An empty error marks this as a real row; paytype is copied from the argument
					// onto every row.
					browse.error = "";
					browse.paytype = paytype;
					aalist.add(browse);
				}
			}
		} catch (JSONException e) {
			// A JSONException ends the whole loop, so the rows parsed before the bad model are
			// returned and the later ones are lost.
			e.printStackTrace();
		}
		return aalist;
	}

	/**
	 * Same parsing as loadAllListData, tuned for searches on a person. Here q is always "", the
	 * date label is fixed by typeid rather than read from tabletimename, and the code may come
	 * from the 案例号 or 案件字号 fields, with codename holding the field's label instead of its value.
	 */
	public ArrayList<Browse> loadAllPersonListData(JSONObject jsonObject, String paytype) {
		ArrayList<Browse> aalist = new ArrayList<Browse>(); 
		try {
			// Shared across loop iterations just as in loadAllListData, so a model without "t"
			// reuses the previous model's typeid in the branches below.
			String intt = null;
			// 数据的总条数: TotalNumber
			int count = jsonObject.getInt("TotalNumber");
			if (count == 0) {
				Browse browse = new Browse();
				browse.error = "\u6ca1\u6709\u8be5\u5bf9\u8c61\u7684\u6570\u636e"; // 没有该对象的数据
				browse.title = ""; // 标题为空
				browse.tableid = "";
				browse.tabletime = "";
				browse.code = "";
				browse.court = "";
				browse.q = "";
				browse.t = " ";
				browse.codename = "";
				browse.intt = "";
				browse.paytype = paytype;
				aalist.add(browse);
			} else {
				// models
				JSONArray jsonArray = jsonObject.getJSONArray("Models");
				// 获取jsonArray中的所有jsonObject对象
				// 获取fieldValue
				for (int i = 0; i < jsonArray.length(); i++) {
					Browse browse = new Browse();
					JSONObject model = jsonArray.getJSONObject(i);
					JSONObject fieldValue = model.getJSONObject("FieldValue");
					Map<String, String> map = new HashMap<String, String>();
					// 获取fieldValue中的属性名（key）和属性值（val）
					Iterator it = fieldValue.keys();
					while (it.hasNext()) {
						String key = it.next().toString().trim();
						// 获取属性值
						String value = fieldValue.get(key).toString().trim();
						map.put(key, value);
					}
					if (map.containsKey("t")) {
						String str = map.get("t");
						// 切割字符串 t
						if (str.contains("<em>") && str.contains(" ")) {
							str = str.replace("<em>", "");
							str = str.replace("</em>", " ");
							intt = str
									.substring(0, str.indexOf(" "));

						} else if (str.contains("<em>")) {
							str = str.substring(0, str
									.indexOf("</em>"));
							intt = str.replace("<em>", "");
						} else if (str.contains(" ")) {
							intt = str.substring(0, str
									.indexOf(" "));
						} else {
							intt = map.get("t").replace("<em>", "")
									.replace("</em>", "");

						}
						browse.intt = intt;
						String t = dataTypeMap.get(intt);
						browse.t = t;
					} else {
						browse.intt = "";
						browse.t = " ";
					}
					// 获取标题
					if (map.containsKey("name")) {
						browse.title = map.get("name")
								.replace("<em>", "").replace("</em>", "");

					} else if (map.containsKey("案件标题")) {
						browse.title = map.get("案件标题")
								.replace("<em>", "").replace("</em>", "");

					} else if(map.containsKey("title")){
						browse.title = map.get("title")
								.replace("<em>", "").replace("</em>", "");

					} else {
						browse.title = "";
					}
					// 获取tableid
					boolean isLawCaseId = map.containsKey("lawcaseid");
					// Picks lawcaseid only when it exists and the tag-stripped t is exactly "31";
					// every other model takes its id from _tableid.
					String t = map.containsKey("t") ? map.get("t").replace("<em>", "").replace("</em>", "") : "";
					if(isLawCaseId == true && "31".equals(t)){
						browse.tableid = map.get("lawcaseid")
								.replace("<em>", "").replace("</em>", "");
					} else if(isLawCaseId == true && !"31".equals(t)){
						browse.tableid = map.get("_tableid")
								.replace("<em>", "").replace("</em>", "");
					} else if(isLawCaseId == false && "31".equals(t)){
						browse.tableid = map.get("_tableid")
								.replace("<em>", "").replace("</em>", "");
					} else if(isLawCaseId == false && !"31".equals(t)){
						browse.tableid = map.get("_tableid")
								.replace("<em>", "").replace("</em>", "");
					} else {
						browse.tableid = "";
					}
					// 获取tabletime
					if (map.containsKey("tabletime")) {
						browse.tabletime = getDataTime(map
								.get("tabletime").replace("<em>", "")
								.replace("</em>", ""));
					} else {
						browse.tabletime = "";
					}
					// 获取TabletimeName
					if (map.containsKey("tabletimename")) {
						browse.tabletimename = map
								.get("tabletimename").replace("<em>", "")
								.replace("</em>", "")
								+ ":";
					} else {
						browse.tabletimename = "";
					}
					// 获取案件编号: code
					// 获取案例号: 案例号
					// 获取案件字号: codename
					String strCode = "";
					if (map.containsKey("code")) {
						strCode = map.get("code").replace("<em>", "").replace("</em>", "").toString().trim();
					}
					String strCodeName = "";
					// Two examples. If code is empty and 案例号 is A1, the code becomes A1 and
					// codename becomes "案例号：". If 案件字号 exists and 案例号 did not win, the code
					// becomes its value, replacing any code already read, and the label is "案件字号".
					if ("".equals(strCode) && map.containsKey("案例号")) {
						strCode = map.get("案例号").replace("<em>", "").replace("</em>", "").toString().trim();
						strCodeName = "案例号";
					} else if (map.containsKey("案件字号")) {
						strCode = map.get("案件字号").replace("<em>", "").replace("</em>", "").toString().trim();
						strCodeName = "案件字号";
					} else if (map.containsKey("codename")) {
						// When codename is present, its value becomes the label and the code is
						// left as read from the code field.
						strCodeName = map.get("codename").replace("<em>", "").replace("</em>", "").toString().trim();
					} else {
						browse.codename = "";
					} if (!"".equals(strCodeName) && !"null".equals(strCodeName) && !"无".equals(strCodeName) && strCodeName != null) {
						browse.codename = strCodeName + "：";
					} else {
						browse.codename = "";
					}
					// 判断code是否是null、""、无
					if ("".equals(strCode) || "null".equals(strCode) || "无".equals(strCode) || strCode == null) {
						browse.code = "";
					} else {
						browse.code = strCode;
					}
					// 获取开庭时间、立案时间、审结时间: tabletimename
					browse.q = "";
					browse.tabletimename = "审结时间：";
					if ("31".equals(intt)) {
						if (map.containsKey("title")) {
							// For type 31 the title key overrides whatever the name or 案件标题 field
							// supplied earlier.
							browse.title = map.get("title").replace("<em>", "").replace("</em>",	"");
						}
						browse.court = "";
						browse.tabletimename = "审结时间：";
					} else if ("32".equals(intt)) {
						// 获取t是否是被执行人: court
						if (map.containsKey("执行法院")) {
							// Type 32 reads the enforcement court from the 执行法院 key, whereas the
							// other parsers read it from court.
							browse.court = "执行法院："
									+ map.get("执行法院").replace("<em>", "")
									.replace("</em>", "");
						} else {
                            browse.court = "";
                        }
						browse.tabletimename = "立案时间：";
					} else if ("33".equals(intt) || "151".equals(intt)) {
						// 获取t是否是公告: court
						if (map.containsKey("court")) {
							browse.court = "公告法院："
									+ map.get("court").replace("<em>", "")
									.replace("</em>", "");
						} else {
                            browse.court = "";
                        }
					} else if ("34".equals(intt)) {
						// code不为空时加上单位"元"
						browse.court = "";
						if (!"".equals(strCode)) {
							browse.code = strCode + "元";
						}
					} else if ("35".equals(intt)) {
						browse.tabletimename = "开庭时间：";
						browse.court = "";
					} else if ("36".equals(intt)) {
						if (map.containsKey("court")) {
							browse.court = "证件："
									+ map.get("court").replace("<em>", "")
									.replace("</em>", "");
						} else {
                            browse.court = "";
                        }
						// code不为空时加上单位"元"
						if (!"".equals(strCode)) {
							browse.code = strCode + "元";
						}
					} else if ("38".equals(intt) || "150".equals(intt)) {
						browse.court = "";
					} else if ("63".equals(intt)) {
						browse.court = "";
					} else if ("129".equals(intt)) {
						browse.court = "";
					} else if ("147".equals(intt)) {
						if (map.containsKey("court")) {
							browse.court = "执行法院："
									+ map.get("court").replace("<em>", "")
									.replace("</em>", "");
						} else {
                            browse.court = "";
                        }
					} else {
						if (map.containsKey("court")) {
							browse.court = "法院："
									+ map.get("court").replace("<em>", "")
									.replace("</em>", "");
						} else {
                            browse.court = "";
                        }
					}
					browse.error = "";
					browse.paytype = paytype;
					aalist.add(browse);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return aalist;
	}

	/**
	 * Parses company search results. TotalNumber is not checked here, so an empty Models array
	 * gives an empty list with no placeholder row. error and paytype are not set on these rows.
	 */
	public ArrayList<Browse> loadAllCompanyListData(JSONObject jsonObject) {  
		ArrayList<Browse> aalist = new ArrayList<Browse>();  
		try {  
			// models  
			JSONArray jsonArray = jsonObject.getJSONArray("Models");  
			// 获取jsonArray中的所有jsonObject对象  
			// 获取fieldValue  
			for (int i = 0; i < jsonArray.length(); i++) {  
				Browse browse = new Browse();  
				JSONObject model = jsonArray.getJSONObject(i);  
				JSONObject fieldValue = model.getJSONObject("FieldValue");  
				Map<String, String> map = new HashMap<String, String>();  
				// 获取fieldValue中的属性名（key）和属性值（val）  
				Iterator it = fieldValue.keys();  
				while (it.hasNext()) {  
					String key = it.next().toString().trim();  
					// 获取属性值  
					String value = fieldValue.get(key).toString().trim();  
					map.put(key, value);  
				}  
				if (map.containsKey("t")) {  
					String str = map.get("t");  
					// 切割字符串 t  
					if (map.get("t").contains("<em>")  
							&& map.get("t").contains(" ")) {  
						str = str.replace("<em>", "");  
						str = str.replace("</em>", " ");  
						// The same splitting of t into a typeid as in the other parsers, but the
						// result goes straight into browse.intt, so nothing carries over between
						// models.
						browse.intt = str                
								.substring(0, str.indexOf(" "));  
					} else if (map.get("t").contains("<em>")) {  
						str = str.substring(0, str  
								.indexOf("</em>"));  
						browse.intt = str.replace("<em>", "");  
					} else if (map.get("t").contains(" ")) {  
						browse.intt = str                
								.substring(0, str.indexOf(" "));  
					} else {  
						browse.intt = map.get("t").replace("<em>", "")  
								.replace("</em>", "");  
					}  
					browse.t = dataTypeMap.get(browse.intt);  
				} else {  
					browse.intt = "";  
					// A missing t gives t = "" here, whereas the other parsers use a single space.
					browse.t = "";  
				}  
				// 获取标题  
				if (map.containsKey("name")) {  
					browse.title = map.get("name")  
							.replace("<em>", "").replace("</em>", "");  
				} else if (map.containsKey("案件标题")) {  
					browse.title = map.get("案件标题")  
							.replace("<em>", "").replace("</em>", "");  
				} else if(map.containsKey("title")){
					browse.title = map.get("title")  
							.replace("<em>", "").replace("</em>", "");
				} else {  
					browse.title = "";  
				}  
				// 获取tableid  
				boolean isLawCaseId = map.containsKey("lawcaseid");
				String t = map.containsKey("t") ? map.get("t").replace("<em>", "").replace("</em>", "") : "";
				if(isLawCaseId == true && "31".equals(t)){
					browse.tableid = map.get("lawcaseid")
							.replace("<em>", "").replace("</em>", "");
				} else if(isLawCaseId == true && !"31".equals(t)){
					browse.tableid = map.get("_tableid")
							.replace("<em>", "").replace("</em>", "");
				} else if(isLawCaseId == false && "31".equals(t)){
					browse.tableid = map.get("_tableid")
							.replace("<em>", "").replace("</em>", "");
				} else if(isLawCaseId == false && !"31".equals(t)){
					browse.tableid = map.get("_tableid")
							.replace("<em>", "").replace("</em>", "");
				} else {
					browse.tableid = "";
				}
				// 获取tabletime  
				if (map.containsKey("tabletime")) {  
					browse.tabletime = getDataTime(map   
							.get("tabletime").replace("<em>", "")  
							.replace("</em>", ""));  
				} else {  
					browse.tabletime = "";  
				}  
				// 获取code  
				if (map.containsKey("code")) {  
					// The code is only tag-stripped. There is no check for "null" or "无" and no 元
					// unit, unlike the other parsers.
					browse.code = map.get("code")  
							.replace("<em>", "").replace("</em>", "");  
				} else {  
					browse.code = "";  
				}  
				// 获取court  
				if (map.containsKey("court")) {  
					// Every court value is given the enforcement-court label, whatever the typeid.
					browse.court = "执行法院："  
							+ map.get("court").replace("<em>", "")  
							.replace("</em>", "");  
				} else {  
					browse.court = "";  
				}  
				// 获取TabletimeName  
				if (map.containsKey("tabletimename")) {  
					browse.tabletimename = map      
							.get("tabletimename").replace("<em>", "")  
							.replace("</em>", "")  
							+ ":";  
				} else {  
					browse.tabletimename = "";  
				}  
				if (map.containsKey("q")) {  
					browse.q = map.get("q").replace("<em>", "")  
							.replace("</em>", "");  
				} else {  
					browse.q = "";  
				}  
				// 获取codename  
				if (map.containsKey("案例号")) {  
					// Values from 案例号 and 案件字号 are used without a colon; only a value from the
					// codename key gets an ASCII colon.
					browse.codename = map.get("案例号")  
							.replace("<em>", "").replace("</em>", "");  
				} else if (map.containsKey("案件字号")) {  
					browse.codename = map.get("案件字号")  
							.replace("<em>", "").replace("</em>", "");  
				} else if (map.containsKey("codename")) {  
					browse.codename = map.get("codename")  
							.replace("<em>", "").replace("</em>", "")  
							+ ":";  
				} else {  
					browse.codename = "";  
				}  
				aalist.add(browse);  
			}  
		} catch (JSONException e) {  
			e.printStackTrace();  
		}  
		return aalist;  
	}  


    
	/**
	 * Parses monitoring results. If the key isSuccess is present, whatever its value, the reply is
	 * treated as a message: a single row carries the text of "value" as its error. Otherwise a
	 * TotalNumber of zero or less gives a single "please wait for the data to update" row, and
	 * anything else becomes one row per model.
	 */
	public ArrayList<Browse> loadMonitorAllListData(JSONObject json){
		
		ArrayList<Browse> aalist = new ArrayList<Browse>();
		if(json.has("isSuccess")){
			Browse browse = new Browse();
			browse.title = "";
			browse.t = "";
			browse.tableid = "";
			browse.tabletime = "";
			browse.code = "";
			browse.codename = "";
			browse.court = "";
			browse.q= "";
			browse.tabletimename= " ";
			browse.paytype= ""; 
			try {
				browse.error = json
						.getString("value");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			browse.intt = "";
			aalist.add(browse);
		}else{
			try {
				// If TotalNumber is missing or not a number, the exception is printed and parsing
				// goes on to read Models.
				if(json.getInt("TotalNumber") <=0){
					Browse browse = new Browse();
					browse.title = "";
					browse.t = "";
					browse.tableid = "";
					browse.tabletime = "";
					browse.code = "";
					browse.codename = "";
					browse.court = "";
					browse.q= "";
					browse.tabletimename= " ";
					browse.paytype= ""; 
					browse.error = "请耐心等待数据更新!";
					browse.intt = "";
					aalist.add(browse);
					return aalist;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// models  
			JSONArray jsonArray;
			try {
				jsonArray = json.getJSONArray("Models");
				
				for (int i = 0; i < jsonArray.length(); i++) {  
					Browse browse = new Browse();
					JSONObject model = jsonArray.getJSONObject(i);  
					// Name, type, keyid and t are read directly as strings with no tag stripping.
					// A model that lacks one of them throws, which stops the loop and drops the
					// models after it.
					browse.title = model.getString("Name");
					browse.t = model.getString("type");
					browse.tableid = model.getString("keyid");
					browse.tabletime = "";
					browse.code = "";
					browse.codename = "";
					browse.court = "";
					browse.q= "";
					browse.tabletimename= "";  
					browse.error = "";
					// Every monitoring row gets paytype "0", while the placeholder rows above get
					// "".
					browse.paytype= "0"; 
					browse.intt = model.getString("t");
					aalist.add(browse);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return aalist;
	}
	/**
	 * A variant of loadMonitorAllListData without the isSuccess check. TotalNumber is read as
	 * text: an empty string skips the zero check, and "0" returns the single "please wait" row.
	 */
	public ArrayList<Browse> loadMonitorAllListDataP(JSONObject json ){
		
		ArrayList<Browse> aalist = new ArrayList<Browse>();
		try {
			String count = json.getString("TotalNumber").toString();
			if(count.length() > 0){
				// TotalNumber must be decimal digits once it is non-empty, because Integer.valueOf
				// throws NumberFormatException, which is not a JSONException.
				int countnum = Integer.valueOf(count);
				if(countnum == 0){
					Browse browse = new Browse();
					browse.title = "";
					browse.t = "";
					browse.tableid = "";
					browse.tabletime = "";
					browse.code = "";
					browse.codename = "";
					browse.court = "";
					browse.q= "";
					browse.tabletimename= " ";
					browse.error= "请耐心等待数据更新！";
					browse.intt = "";
					browse.paytype="";
					aalist.add(browse);
					return aalist;
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// models  
		JSONArray jsonArray;
		try {
			jsonArray = json.getJSONArray("Models");
			for (int i = 0; i < jsonArray.length(); i++) {  
				Browse browse = new Browse();
				JSONObject model = jsonArray.getJSONObject(i);  
				browse.title = model.getString("Name");
				if(model.getString("type") != null){
					browse.t = model.getString("type");
				}else{
					browse.t = "";
				}
				browse.intt = model.getString("t");
				// keyid is read as an integer and turned back into text, so a keyid given as
				// "0042" becomes "42".
				browse.tableid = String.valueOf(model.getInt("keyid"));
				// For example "/Date(1234567890123+0800)/" gives "1234567890". The pattern must
				// match the whole string; if it does not, the text is passed on unchanged and
				// getDataTime cannot parse it.
				if(model.getString("PostTime") != null){
					// PostTime arrives as "/Date(<milliseconds>)/", maybe with a zone offset after the
					// digits. The digits but the last three are the seconds getDataTime expects.
					browse.tabletime = getDataTime(model.getString("PostTime").replaceAll("^/Date\\((\\d+)\\d{3}.*$", "$1"));
				}else{
					browse.tabletime = "";
				}
				browse.code = "";
				browse.codename = "";
				browse.court = "";
				browse.q= "";
				browse.tabletimename= "";
				browse.error = "";
				browse.paytype = "0";
				aalist.add(browse);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return aalist;
		
	}

	/**
	 * 获取日期(yyyy-MM-dd)
	 * @param strDate 秒数
	 * @return
	 */
    @SuppressLint("SimpleDateFormat")
	public String getDataTime(String strDate) {

		// The input is read as seconds and multiplied by 1000 to get the milliseconds that Date
		// expects, then formatted in the device's default time zone. "86400" is exactly one day
		// after the epoch. An empty or non-integer string makes Long.parseLong throw
		// NumberFormatException, which the parsers' JSONException handlers do not catch.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dt = new Date(Long.parseLong(strDate) * 1000L);
		String sDateTime = sdf.format(dt);
		return sDateTime;
	}

}
