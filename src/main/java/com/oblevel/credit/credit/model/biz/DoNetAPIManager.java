/*
 * Talks to the app's HTTP backend. Most request methods pack their arguments into a nested map,
 * serialize it with Gson and pass the JSON through EncryptUtil.encryptBASE64; the result is
 * appended to a fixed endpoint as the w query parameter, and the whole reply body is read back as
 * a string, which some methods parse into a JSONObject. A per-domain cookie store in the shared
 * instance links the calls: login, loginQQ and loginWX save the reply's Set-Cookie headers when
 * its isSuccess flag is true, and requests opened through newHttpURLConnection send back the
 * matching, unexpired cookies. A successful login therefore has to come before calls that depend
 * on that session. In the request methods, I/O, JSON and encoding errors are printed and produce a
 * null or false result instead of being thrown.
 */
package com.oblevel.credit.credit.model.biz;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.oblevel.credit.credit.utils.EncryptUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class DoNetAPIManager {
	/**
	 * Created when the class loads and handed out by getInstance. Cookies live in this object's
	 * store, so requests must go through the same object to reuse a login session. The constructor
	 * is public, and any separately built instance starts with an empty store.
	 */
	private final static DoNetAPIManager instance = new DoNetAPIManager();
	/**
	 * Maps a domain, as computed by getDomainFromHost, to a map from cookie name to that cookie's
	 * attribute map. The attribute map holds the cookie's own value under its name, plus
	 * lowercased attributes such as path and expires. Only storeCookies fills it and only
	 * setCookies reads it.
	 */
	private Map store;
	private static final char NAME_VALUE_SEPARATOR = '=';
	private static final char DOT = '.';
	/**
	 * Parses the expires attribute using DATE_FORMAT. isNotExpired treats a value that does not
	 * fit this pattern as expired.
	 */
	private DateFormat dateFormat;
	private static final String PATH = "path";
	private static final String EXPIRES = "expires";
	private static final String DATE_FORMAT = "EEE, dd-MMM-yyyy hh:mm:ss z";
	private static final String SET_COOKIE_SEPARATOR = "; ";
	private static final String COOKIE = "Cookie";
	private static final String SET_COOKIE = "Set-Cookie";
	private static final String COOKIE_VALUE_DELIMITER = ";";
	
	public static DoNetAPIManager getInstance(){
		return instance;
	}
	/**
	 * The lint suppression is for building SimpleDateFormat without an explicit locale, so weekday
	 * and month names in expires are parsed in the device's default locale.
	 */
	@SuppressLint("SimpleDateFormat")
	public DoNetAPIManager() {
		store = new HashMap();
		dateFormat = new SimpleDateFormat(DATE_FORMAT);
	}
	
	/** 用户信息
	 */
	public JSONObject getUser(){
		// An empty argument map still produces a full query object: a sort on tabletime, page 1,
		// size 20 and an empty FieldValue map. A non-200 reply, a read failure or a body that is
		// not a JSON object all leave the result null.
		HashMap<String, Object> d = new HashMap<String, Object>();
		String wstr = formartArgsToStringHistoryValue(d);
		String url = "http://m.creditapp.example/home/UserMessage.aspx?w="+wstr;
		// Removes every carriage return and line feed from the finished URL so it stays a single
		// line. The same step appears before each request and again inside newHttpURLConnection.
		url = url.replaceAll("\r|\n", "");
		JSONObject jsonObj = null;
		try {
			HttpURLConnection conn  = newHttpURLConnection(url);
			String result_str = getStringFromConn(conn);
			jsonObj = new JSONObject(result_str);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
	
	/** 统计数量
	 */
	public String getCount(){
		// Sends no w payload and no arguments; only the stored cookies go with it. Returns the raw
		// body, or null after an I/O failure.
		String url = "http://m.creditapp.example/OblevelCount.aspx";
		String result_str = null;
		try {
			HttpURLConnection conn  = newHttpURLConnection(url);
			result_str = getStringFromConn(conn);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result_str;
	}
		

	/** 获取用户积分
	 */
	public String getUserCredit(int type){
		HashMap<String, Object> d = new HashMap<String, Object>();
		String wstr = formartArgsToStringHistoryValue(d);
		// type is appended as a plain number beside w. The w content is the same as in getUser
		// because the argument map is empty.
		String url = "http://m.creditapp.example/home/IntegerList.aspx?type="+type+"&w="+wstr;
		url = url.replaceAll("\r|\n", "");
		String result_str = null;
		try {
			HttpURLConnection conn  = newHttpURLConnection(url);
			result_str = getStringFromConn(conn);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result_str;
	}
	/** 获取用户余额
	 */
	public String getUserBalance(int type){
		HashMap<String, Object> d = new HashMap<String, Object>();
		String wstr = formartArgsToStringHistoryValue(d);
		String url = "http://m.creditapp.example/home/YueList.aspx?type="+type+"&w="+wstr;
		url = url.replaceAll("\r|\n", "");
		System.out.println(url+":yyyyyyyyyyyyyyyyyyyyyyyyyy");
		String result_str = null;
		try {
			HttpURLConnection conn  = newHttpURLConnection(url);
			result_str = getStringFromConn(conn);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result_str;
	}
	/**积分支付
	 */
	public String creditsPay(String projectcontentid){
		HashMap<String, Object> d = new HashMap<String, Object>();
		// projectcontentid is the only field entry, and formartArgsToStringHistoryValue copies the
		// given id into its Value. A null id is stored as a null Value.
		d.put("projectcontentid", projectcontentid);
		String wstr = formartArgsToStringHistoryValue(d);
		String url = "http://m.creditapp.example/home/IntegerPay.aspx?w="+wstr;
		url = url.replaceAll("\r|\n", "");
		String result_str = null;
		try {
			HttpURLConnection conn  = newHttpURLConnection(url);
			result_str = getStringFromConn(conn);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result_str;
	}
	/**余额支付
	 */
	public String balancePay(String projectcontentid){
		HashMap<String, Object> d = new HashMap<String, Object>();
		// Builds exactly the same w payload as creditsPay; the two payment requests differ only in
		// their endpoint.
		d.put("projectcontentid", projectcontentid);
		String wstr = formartArgsToStringHistoryValue(d);
		String url = "http://m.creditapp.example/home/Yuepay.aspx?w="+wstr;
		url = url.replaceAll("\r|\n", "");
		String result_str = null;
		try {
			HttpURLConnection conn  = newHttpURLConnection(url);
			result_str = getStringFromConn(conn);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result_str;
	}
	
	/**查询记录任务
	 */
	public String getHistory(int serviceId,int index){
		HashMap<String, Object> d = new HashMap<String, Object>();
		// The service id is boxed as an Integer, so Gson writes it as a JSON number. index goes
		// into PageIndex unchanged with a page size of 15, so index 3 asks for page 3 of 15 rows,
		// whereas formartArgsToStringValue would add 1.
		d.put("Serviceid", serviceId);
		String wstr = formartArgsToStringHistoryReadValue(d,index);
		String url = "http://m.creditapp.example/home/LogList.aspx?w="+wstr;
		url = url.replaceAll("\r|\n", "");
		System.out.println(url+":jjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjj");
		String result_str = null;
		try {
			HttpURLConnection conn  = newHttpURLConnection(url);
			result_str = getStringFromConn(conn);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result_str;
	}

	/**查询套餐
	 */
	public String getPackage(){
		// Sends the same empty-argument payload as getUser but returns the raw body instead of
		// parsing it.
		HashMap<String, Object> d = new HashMap<String, Object>();
		String wstr = formartArgsToStringHistoryValue(d);
		String url = "http://m.creditapp.example/home/MyUserService.aspx?w="+wstr;
		url = url.replaceAll("\r|\n", "");
		System.out.println(url+":11111111111111111111111111");
		String result_str = null;
		try {
			HttpURLConnection conn  = newHttpURLConnection(url);
			result_str = getStringFromConn(conn);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result_str;
	}
	/**查询 SX_ProjectContent 表
	 */
	public String getProjectContentHave(){
		// Names the table directly in the query string and sends no w payload. The body is
		// returned unparsed, or null after an I/O failure.
		String url = "http://m.creditapp.example/db_any/c.aspx?tablename=SX_ProjectContent";
		String result_str = null;
		try {
			HttpURLConnection conn  = newHttpURLConnection(url);
			result_str = getStringFromConn(conn);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result_str;
	}
	/**
	 * 查询 SX_ProjectContentOblevel 表
	 * @return
	 */
	public String getProjectContent(){
		// Same request shape as getProjectContentHave; only the table name in the query differs.
		String url = "http://m.creditapp.example/db_any/c.aspx?tablename=SX_ProjectContentOblevel";
		String result_str = null;
		try {
			HttpURLConnection conn  = newHttpURLConnection(url);
			result_str = getStringFromConn(conn);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result_str;
	}
	/** 获取订单号Pay
	 */
	public JSONObject getoutTradeNo(String  paytype,String ProjectContentID,String price){
		String url = "";
		// When ProjectContentID is null, that parameter is left out and only paytype and
		// OtherMoney are sent; otherwise all three go. Values are concatenated as given, without
		// URL encoding, so callers must pass text that is already valid in a query string.
		if (ProjectContentID == null) {
			url="http://m.creditapp.example/home/Bay.aspx?paytype="+paytype
					+"&OtherMoney="+price;
		}else {
			url="http://m.creditapp.example/home/Bay.aspx?paytype="+paytype
					+"&ProjectContentID="+ProjectContentID
					+"&OtherMoney="+price;
		}
		
		url = url.replaceAll("\r|\n", "");
		JSONObject json = null;
		try {
			HttpURLConnection conn = newHttpURLConnection(url);
			String result_str = getStringFromConn(conn);
			json = new JSONObject(result_str);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	public boolean login(String username, String passwd, String device_id) {
		String login_url = "http://m.creditapp.example/Login.aspx?device_id=";
		// device_id is a plain query parameter; the encoded w value with the login fields is
		// appended after it.
		login_url =  login_url+device_id +"&w=";
		
		HashMap<String, Object> d = new HashMap<String, Object>();
		d.put("loginname", username);
		d.put("loginpwd", passwd);
		d.put("isremember", true);
		
		// Index 0 makes formartArgsToStringValue send PageIndex 1. isremember is a Boolean, so
		// Gson writes it as JSON true.
		String wstr = formartArgsToStringValue(d, 0);
		try {
			
			String url = login_url + wstr;
			url = url.replaceAll("\r|\n", "");
			URL urlObj = new URL(url);
			// Opened directly rather than through newHttpURLConnection, so the login request
			// itself carries no stored cookies.
			HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
			String result_str = getStringFromConn(conn);
			JSONObject object;
			object = new JSONObject(result_str);
			// getBoolean throws JSONException when isSuccess is missing or not convertible to a
			// boolean. That exception lands in the catch below, and the method returns false.
			boolean isSuccess = object.getBoolean("isSuccess");//获取boolean的信息
			if (isSuccess) {
				// Cookies are saved only after a successful reply. They come from this
				// connection's response headers, which are already available because
				// getStringFromConn has read the response.
				storeCookies(conn);
				return true;
			}

		}catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**注册手机号
	 */

	public  String  register(String tel,String msg,String ps){
		HashMap<String, Object> d = new HashMap<String, Object>();
		String  url = null;
		// A null msg selects the phone-only form, and ps is then ignored. Otherwise ps is added to
		// the query unencoded and msg goes into the payload as dyPwdFirst.
		if (msg == null) {
			url = "http://m.creditapp.example/register/PhoneMS.aspx?w=";
			d.put("RegisterPhone", tel);
		}else {
			url = "http://m.creditapp.example/register/PhoneMS.aspx?ps="+ps+"&w=";
			d.put("RegisterPhone", tel);
			d.put("dyPwdFirst", msg);
		}
		String wstr = formartArgsToStringValue(d, 0);
		String result_str = null;
		try {
			url  = url + wstr;
			url = url.replaceAll("\r|\n", "");
			URL urlObj = new URL(url);
			// As in login, this connection sends no stored cookies, and the cookies in the reply
			// are not saved.
			HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
			result_str = getStringFromConn(conn);
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result_str;
	}
	

	/**微信获取用户信息
	 *
	 * @return
	 */
	public String getWXuserinfo(String access_token,String openid) {
		
		// Calls WeChat's user-info service with access_token and openid placed raw in the query.
		// Returns the unparsed body, or null after an I/O failure.
		String url = "https://api.weixin.qq.com/sns/userinfo?access_token="+access_token
				+"&openid="+openid;
		String result_str = null;
		try {
			url = url.replaceAll("\r|\n", "");
			URL urlObj = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
			result_str = getStringFromConn(conn);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result_str;
	}
	/**QQ第三方登录
	 */
	public boolean loginQQ(String accessToken,String openId,String device_id,String nickname,String type) {
		try {
			// Percent-encodes the nickname as GB2312, while loginWX uses UTF-8. If the charset is
			// unsupported, the raw nickname is sent. The other parameters are appended without
			// encoding.
			nickname = URLEncoder.encode( nickname, "GB2312" );
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String s = "http://m.creditapp.example/LoginUser/LoginWei.aspx?type="+type
				+"&device_id="+device_id+"&accessToken="+accessToken+"&openId="+openId+"&nickname="+nickname;
		try {
			String url = s.replaceAll("\r|\n", "");
			URL urlObj = new URL(url);
			// the query carries the access token, so only the path is logged
			System.out.println(urlObj.getPath()+":1111qqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqq");
			HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
			String result_str = getStringFromConn(conn);
			JSONObject object;
			object = new JSONObject(result_str);
			boolean isSuccess = object.getBoolean("isSuccess");//获取boolean的信息
			// Only an isSuccess of true stores this reply's cookies and returns true. A false
			// flag, an I/O error or an unparsable body all return false.
			if (isSuccess) {
				storeCookies(conn);
				return true;
			}

		}catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**微信第三方登录
	 */
	public boolean loginWX(String accessToken,String openId,String device_id,String nickname,String type) {
		try {
			// Apart from encoding the nickname as UTF-8 and not logging the path, this matches
			// loginQQ: same endpoint, with the caller's type value.
			nickname = URLEncoder.encode( nickname, "utf-8" );
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String s = "http://m.creditapp.example/LoginUser/LoginWei.aspx?type="+type
				+"&device_id="+device_id+"&accessToken="+accessToken+"&openId="+openId+"&nickname="+nickname;
		try {
			String login_url = s.replaceAll("\r|\n", "");
			URL urlObj = new URL(login_url);
			HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
			String result_str = getStringFromConn(conn);
			JSONObject object;
			object = new JSONObject(result_str);
			boolean isSuccess = object.getBoolean("isSuccess");//获取boolean的信息
			if (isSuccess) {
				storeCookies(conn);
				return true;
			}

		}catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 意见反馈
	 */
	public  String  feedBack(String feedBackStr,String contactInfo){
		// Both keys are ones the feedback formatter fills, so feedText and contact each reach the
		// payload with their Value set. The payload also carries an empty sort entry, page 1 and
		// size 20.
		HashMap<String, Object> d = new HashMap<String, Object>();
		String  url = "http://m.creditapp.example/Feed.aspx?w=";
			d.put("feedText", feedBackStr);
			d.put("contact", contactInfo);
		String wstr = formartArgsToStringFeedBackValue(d);
		String result_str = null;
		try {
			url  = url + wstr;
			url = url.replaceAll("\r|\n", "");
			HttpURLConnection conn = newHttpURLConnection(url);
			result_str = getStringFromConn(conn);
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return result_str;
	}
	/**更改密码
	 * 
	 */
	public  String  changePassword(String password,String passwordnew){
		// The old and new passwords become the pxpassword and newpassword field entries. The
		// request goes through newHttpURLConnection, so the cookies from an earlier login are sent
		// with it.
		HashMap<String, Object> d = new HashMap<String, Object>();
		String  url = "http://m.creditapp.example/home/password.aspx?w=";
			d.put("pxpassword", password);
			d.put("newpassword", passwordnew);
		String wstr = formartArgsToStringChangePasswordValue(d);
		String result_str = null;
		try {
			url  = url + wstr;
			url = url.replaceAll("\r|\n", "");
			HttpURLConnection conn = newHttpURLConnection(url);
			result_str = getStringFromConn(conn);
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return result_str;
	}
	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1, then decodes the
	 * bytes with the platform default charset. A read failure is printed and reported as
	 * IOException("no answer"). The stream is not closed here, so the caller keeps ownership of
	 * it.
	 */
	public String getStringFromStream(InputStream inputStream) throws IOException{
		byte[] bytes = null;
		try {
			int len  = -1;
			byte[] buff = new byte[1024];
			ByteArrayOutputStream arrayoutputStream = new ByteArrayOutputStream();
			while((len = inputStream.read(buff)) != -1){
				arrayoutputStream.write(buff, 0, len);
			}
			bytes = arrayoutputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bytes == null) throw new IOException("no answer");
		return new String(bytes);
	}
	/**
	 * Builds the query object with an empty sort map, PageIndex 1 and PageSize 20. Each argument
	 * becomes an entry keyed by its own name, but Value is set only for feedText and contact, so
	 * any other key is sent without a Value. ToValue is a two-element int array, serialized as
	 * [0,0]. The Gson JSON goes through EncryptUtil.encryptBASE64, and callers append that result
	 * as w.
	 */
	public String formartArgsToStringFeedBackValue(HashMap<String, Object> args){
		HashMap<String, Object> result_obj = new HashMap<String, Object>();
		
		HashMap<String, Object> FieldValue_obj = new HashMap<String, Object>();
		HashMap<String, Object> FieldValue_sorts = new HashMap<String, Object>();
		result_obj.put("Sorts", new Object[]{FieldValue_sorts});
		result_obj.put("PageIndex", 1);
		result_obj.put("PageSize", 20);
		Iterator<Map.Entry<String, Object>> iter = args.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey();
			Object val = entry.getValue();
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put("HeighLightStringList", new HashMap<String, Object>());
			arg.put("ToValue", new int[2]);
			arg.put("WhereOperator", 2);
			arg.put("WhereOccur", 3);
			arg.put("Tokenizer", true);
			if ("feedText".equals(key)) {
				arg.put("Value", val);
			}else if ("contact".equals(key)) {
				arg.put("Value", val);
			}
			arg.put("FieldValue", key);	
			FieldValue_obj.put(key, arg);
		}
		result_obj.put("FieldValue", FieldValue_obj);
		Gson gson = new Gson();
		String jsonStri = gson.toJson(result_obj);
		return EncryptUtil.encryptBASE64(jsonStri);
	}
	
	/**
	 * Differs from the feedback and password formatters in two ways: it adds a sort on tabletime
	 * with SortType 6 and reverse true, and it copies every argument into Value. PageIndex is
	 * fixed at 1 and PageSize at 20, so callers of this formatter get the first page. An empty map
	 * yields an empty FieldValue object.
	 */
	public String formartArgsToStringHistoryValue(HashMap<String, Object> args){
		HashMap<String, Object> result_obj = new HashMap<String, Object>();
		
		HashMap<String, Object> FieldValue_obj = new HashMap<String, Object>();
		HashMap<String, Object> FieldValue_sorts = new HashMap<String, Object>();
		FieldValue_sorts.put("OrderFeild", "tabletime");
		FieldValue_sorts.put("SortType", 6);
		FieldValue_sorts.put("reverse", true);
		result_obj.put("Sorts", new Object[]{FieldValue_sorts});
		result_obj.put("PageIndex", 1);
		result_obj.put("PageSize", 20);
		Iterator<Map.Entry<String, Object>> iter = args.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey();
			Object val = entry.getValue();
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put("HeighLightStringList", new HashMap<String, Object>());
			arg.put("ToValue", new int[2]);
			arg.put("WhereOperator", 2);
			arg.put("WhereOccur", 3);
			arg.put("Tokenizer", true);
			arg.put("Value", val);				
			
			arg.put("FieldValue", key);	
			FieldValue_obj.put(key, arg);
		}
		result_obj.put("FieldValue", FieldValue_obj);
		Gson gson = new Gson();
		String jsonStri = gson.toJson(result_obj);
		return EncryptUtil.encryptBASE64(jsonStri);
	}
	/**
	 * Same as formartArgsToStringHistoryValue except that PageIndex takes index unchanged and
	 * PageSize is 15. For example, index 2 produces PageIndex 2, where formartArgsToStringValue
	 * would send 3.
	 */
	public String formartArgsToStringHistoryReadValue(HashMap<String, Object> args,int index){
		HashMap<String, Object> result_obj = new HashMap<String, Object>();
		
		HashMap<String, Object> FieldValue_obj = new HashMap<String, Object>();
		HashMap<String, Object> FieldValue_sorts = new HashMap<String, Object>();
		FieldValue_sorts.put("OrderFeild", "tabletime");
		FieldValue_sorts.put("SortType", 6);
		FieldValue_sorts.put("reverse", true);
		result_obj.put("Sorts", new Object[]{FieldValue_sorts});
		result_obj.put("PageIndex", index);
		result_obj.put("PageSize", 15);
		Iterator<Map.Entry<String, Object>> iter = args.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey();
			Object val = entry.getValue();
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put("HeighLightStringList", new HashMap<String, Object>());
			arg.put("ToValue", new int[2]);
			arg.put("WhereOperator", 2);
			arg.put("WhereOccur", 3);
			arg.put("Tokenizer", true);
			arg.put("Value", val);				
			
			arg.put("FieldValue", key);	
			FieldValue_obj.put(key, arg);
		}
		result_obj.put("FieldValue", FieldValue_obj);
		Gson gson = new Gson();
		String jsonStri = gson.toJson(result_obj);
		return EncryptUtil.encryptBASE64(jsonStri);
	}
	/**
	 * Same shape as the feedback formatter (empty sort map, page 1, size 20), but Value is filled
	 * only for pxpassword and newpassword.
	 */
	public String formartArgsToStringChangePasswordValue(HashMap<String, Object> args){
		HashMap<String, Object> result_obj = new HashMap<String, Object>();
		
		HashMap<String, Object> FieldValue_obj = new HashMap<String, Object>();
		HashMap<String, Object> FieldValue_sorts = new HashMap<String, Object>();
		result_obj.put("Sorts", new Object[]{FieldValue_sorts});
		result_obj.put("PageIndex", 1);
		result_obj.put("PageSize", 20);
		Iterator<Map.Entry<String, Object>> iter = args.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey();
			Object val = entry.getValue();
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put("HeighLightStringList", new HashMap<String, Object>());
			arg.put("ToValue", new int[2]);
			arg.put("WhereOperator", 2);
			arg.put("WhereOccur", 3);
			arg.put("Tokenizer", true);
			if ("pxpassword".equals(key)) {
				arg.put("Value", val);
			}else if ("newpassword".equals(key)) {
				arg.put("Value", val);
			}
			arg.put("FieldValue", key);	
			FieldValue_obj.put(key, arg);
		}
		result_obj.put("FieldValue", FieldValue_obj);
		Gson gson = new Gson();
		String jsonStri = gson.toJson(result_obj);
		return EncryptUtil.encryptBASE64(jsonStri);
	}
	
	/** 执行企业网络请求
	 */
	public String requestDetailWEB(String tableid,String t,String paytype,String companyid){
		// The four ids are Strings, so Gson writes them as JSON strings, whereas
		// requestDetailPerson sends the same fields as numbers. Index 0 gives PageIndex 1.
		HashMap<String, Object> d = new HashMap<String, Object>();
		d.put("tableid", tableid);
		d.put("t", t);
		d.put("paytype", paytype);
		d.put("companyid", companyid);
		
		String wstr = formartArgsToStringValue(d, 0);
		String url = "http://m.creditapp.example/Show.aspx?w=" + wstr;
		url = url.replaceAll("\r|\n", "");
		String result_str = null;
		
		try {
			HttpURLConnection conn = newHttpURLConnection(url);
			result_str = getStringFromConn(conn);	
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return result_str;
	}
	
	/** 执行企业网络请求
	 */
	public Object requestDetail(String tableid,String t,String paytype,String companyid){
		// Same payload and endpoint as requestDetailWEB, but the body is parsed. The JSONObject is
		// returned typed as Object, and it is null after an I/O failure or when the body is not a
		// JSON object.
		HashMap<String, Object> d = new HashMap<String, Object>();
		d.put("tableid", tableid);
		d.put("t", t);
		d.put("paytype", paytype);
		d.put("companyid", companyid);
		String wstr = formartArgsToStringValue(d, 0);
		String url = "http://m.creditapp.example/Show.aspx?w=" + wstr;
		url = url.replaceAll("\r|\n", "");
		JSONObject jsonObject = null;
		try {
			HttpURLConnection conn = newHttpURLConnection(url);
			String result_str = getStringFromConn(conn);
			jsonObject = new JSONObject(result_str);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	/** 执行个人请求
	 */
	public Object requestDetailPerson(int tableid,int t,int paytype,int companyid){
		// The int arguments are boxed, so the four fields go out as JSON numbers rather than
		// strings, to the same endpoint as requestDetail.
		HashMap<String, Object> d = new HashMap<String, Object>();
		d.put("tableid", tableid);
		d.put("t", t);
		d.put("paytype", paytype);
		d.put("companyid", companyid);
		String wstr = formartArgsToStringValue(d, 0);
		String url = "http://m.creditapp.example/Show.aspx?w=" + wstr;
		url = url.replaceAll("\r|\n", "");
		JSONObject jsonObject = null;
		try {
			HttpURLConnection conn = newHttpURLConnection(url);
			String result_str = getStringFromConn(conn);
			jsonObject = new JSONObject(result_str);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	/** 名称 法定代表人 关键字 全局---精确
	 * @param search_name  查找的字符串
	 * @param search_num  查找的字符串
	 * @param index  页码
	 */
	public String requestListPersonPreciseSearch(String search_name,String search_num,int index,String type,String searchurl,String value){
		// name and id become ordinary field entries, and the precise formatter adds a t entry that
		// carries value. The encoded string is appended directly to searchurl, so searchurl must
		// already end with the query text that the encoded value follows.
		HashMap<String, Object> d = new HashMap<String, Object>();
		d.put("name", search_name);
		d.put("id", search_num);
		String wstr = formartArgsToStringPersonValuePreciseSearch(d, index, value);
		String result_str = null;
		try {
			String url = searchurl + wstr;
			url = url.replaceAll("\r|\n", "");
			HttpURLConnection conn =newHttpURLConnection(url);
			result_str = getStringFromConn(conn);			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return result_str;
	}
	/* 名称 法定代表人 关键字 全局---模糊
	 * @param search_name  查找的字符串
	 * @param index  页码
	 */
	public String requestListPersonFuzzySearch(String search_name,int index,String type,String searchurl,String value){
		// Only name is sent. The fuzzy formatter prefixes it with @ and adds the t entry built
		// from value. searchurl carries the same precondition as in the precise search.
		HashMap<String, Object> d = new HashMap<String, Object>();
		d.put("name", search_name);
		String wstr = formartArgsToStringPersonValueFuzzySearch(d, index, value);
		String result_str = null;
		try {
			String url = searchurl + wstr;
			url = url.replaceAll("\r|\n", "");
			HttpURLConnection conn =newHttpURLConnection(url);
			result_str = getStringFromConn(conn);			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return result_str;
	}
	public String requestListUntis(String search_untis,int index,String companyUrl,String value){
		HashMap<String, Object> d = new HashMap<String, Object>();
		try {
			// The search text is percent-encoded as UTF-8 before it goes into the payload, so the
			// JSON holds the encoded form; for example, a space becomes +. If UTF-8 were
			// unsupported, the raw text would be used.
			search_untis = URLEncoder.encode( search_untis, "utf-8" );
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		d.put("q", search_untis);
		// formartArgsToStringCompanyValue reads only the q key. Index 0 gives PageIndex 1.
		String wstr = formartArgsToStringCompanyValue(d, index,value);
		String result_str = null;
		try {
			String url = companyUrl + wstr;
			url = url.replaceAll("\r|\n", "");
			HttpURLConnection conn = newHttpURLConnection(url);
			result_str = getStringFromConn(conn);
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return result_str;
	}
	/**
	 * 通用请求接口---类型---参数
	 * @return
	 */
	public Object monitorRequestList(int index,String type){
		HashMap<String, Object> d = new HashMap<String, Object>();
		// type becomes the only field entry. index is zero-based and sent as index + 1. The parsed
		// JSONObject is returned as Object, or null on failure.
		d.put("type", type);
		String wstr = formartArgsToStringValue(d, index);
		String url = "http://m.creditapp.example/Monitor.aspx?w=" + wstr;
		url = url.replaceAll("\r|\n", "");
		JSONObject jsonObject = null;
		try {
			HttpURLConnection conn = newHttpURLConnection(url);
			String result_str = getStringFromConn(conn);
			jsonObject = new JSONObject(result_str);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	public String monitorRequestListPC(int index,String type){
		// Same payload and endpoint as monitorRequestList, but returns the raw body instead of a
		// parsed object.
		HashMap<String, Object> d = new HashMap<String, Object>();
		d.put("type", type);
		String wstr = formartArgsToStringValue(d, index);
		String result_str = null;
		try {
			String url = "http://m.creditapp.example/Monitor.aspx?w=" + wstr;
			url = url.replaceAll("\r|\n", "");
			HttpURLConnection conn= newHttpURLConnection(url);
			result_str = getStringFromConn(conn);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return result_str;
	}
	/**企业知产定制
	 * 
	 * @param index
	 * @param type
	 * @param monitorId
	 * @return
	 */
	public Object monitorRequestListPCP(int index,String type,int monitorId){
		HashMap<String, Object> d = new HashMap<String, Object>();
		// Adds MonitorId as a boxed int, written as a JSON number, alongside type.
		d.put("type", type);
		d.put("MonitorId", monitorId);
		String wstr = formartArgsToStringValue(d, index);
		String url = "http://m.creditapp.example/Monitor.aspx?w=" + wstr;
		url = url.replaceAll("\r|\n", "");
		JSONObject object = null;
		try {
			HttpURLConnection conn = newHttpURLConnection(url);
			String result_str = getStringFromConn(conn);
			object = new JSONObject(result_str);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	/**
	 * 通用个人定制
	 * @param name
	 * @return
	 */
	public Object monitorPerson(String name){
		HashMap<String, Object> d = new HashMap<String, Object>();
		// Here type is the Integer 3 rather than a String as in the other monitor calls, and the
		// start and end times are fixed strings. formartArgsToStringValueM ignores the 0 passed to
		// it and sends PageIndex 0 with no PageSize.
		d.put("type", 3);
		d.put("name", name);
		d.put("starttime", "2014-12-14");
		d.put("endtime", "2015-12-14");
		String wstr = formartArgsToStringValueM(d, 0);
		String url = "http://m.creditapp.example/Monitor.aspx?w=" + wstr;
		url = url.replaceAll("\r|\n", "");
		JSONObject jsonObject = null;
		try {
			HttpURLConnection conn = newHttpURLConnection(url);
			String result_str = getStringFromConn(conn);
			jsonObject = new JSONObject(result_str);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	/**
	 * Opens any URLConnection and attaches the stored cookies before it connects.
	 * newHttpURLConnection does the same for an HttpURLConnection built from a string, and that is
	 * what the request methods here use.
	 */
	public URLConnection newConnection(URL url) throws IOException {
		URLConnection conn = url.openConnection();
		setCookies(conn);
		return conn;
	}

	
	/**
	 * General formatter used by login, register and the detail and monitor requests. PageIndex is
	 * index + 1, so callers pass a zero-based page (0 → 1, 4 → 5). PageSize is 20; the second put
	 * only replaces the same value. ToValue is an empty int array, serialized as [], unlike the
	 * [0,0] produced by new int[2] elsewhere. Field entries follow HashMap iteration order, so
	 * their order in the JSON is not fixed.
	 */
	public String formartArgsToStringValue(HashMap<String, Object> args,int index){
		HashMap<String, Object> result_obj = new HashMap<String, Object>();
		HashMap<String, Object> FieldValue_obj = new HashMap<String, Object>();
		HashMap<String, Object> FieldValue_sorts = new HashMap<String, Object>();
		FieldValue_sorts.put("OrderFeild", "tabletime");
		FieldValue_sorts.put("SortType", 6);
		FieldValue_sorts.put("reverse", true);
		result_obj.put("Sorts", new Object[]{FieldValue_sorts});
		result_obj.put("PageIndex", index + 1);
		result_obj.put("PageSize", 20);
		result_obj.put("PageSize", 20);
		Iterator<Map.Entry<String, Object>> iter = args.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey();
			Object val = entry.getValue();
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put("HeighLightStringList", new HashMap<String, Object>());
			arg.put("Value", val);
			arg.put("ToValue", new int[0]);
			arg.put("WhereOperator", 2);
			arg.put("WhereOccur", 3);
			arg.put("Tokenizer", true);
			arg.put("FieldValue", key);			
			FieldValue_obj.put(key, arg);
		}
		result_obj.put("FieldValue", FieldValue_obj);
		Gson gson = new Gson();
		String jsonStri = gson.toJson(result_obj);
		return EncryptUtil.encryptBASE64(jsonStri);
	}
	/**
	 * Variant used by monitorPerson. PageIndex is 0 whatever index is passed, and no PageSize key
	 * is written. The tabletime sort and the field entries match formartArgsToStringValue.
	 */
	public String formartArgsToStringValueM(HashMap<String, Object> args,int index){
		HashMap<String, Object> result_obj = new HashMap<String, Object>();
		HashMap<String, Object> FieldValue_obj = new HashMap<String, Object>();
		HashMap<String, Object> FieldValue_sorts = new HashMap<String, Object>();
		result_obj.put("PageIndex", 0);
		FieldValue_sorts.put("OrderFeild", "tabletime");
		FieldValue_sorts.put("SortType", 6);
		FieldValue_sorts.put("reverse", true);
		result_obj.put("Sorts", new Object[]{FieldValue_sorts});
		Iterator<Map.Entry<String, Object>> iter = args.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey();
			Object val = entry.getValue();
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put("HeighLightStringList", new HashMap<String, Object>());
			arg.put("Value", val);
			arg.put("ToValue", new int[0]);
			arg.put("WhereOperator", 2);
			arg.put("WhereOccur", 3);
			arg.put("Tokenizer", true);
			arg.put("FieldValue", key);			
			FieldValue_obj.put(key, arg);
		}
		result_obj.put("FieldValue", FieldValue_obj);
		Gson gson = new Gson();
		String jsonStri = gson.toJson(result_obj);
		return EncryptUtil.encryptBASE64(jsonStri);
	}
	/**
	 * Adds a t entry before the arguments. It takes its Value from value, uses WhereOperator 1
	 * instead of 2, and records its name under the key FieldName, while argument entries use
	 * FieldValue. Value is set only for name and id. Both kinds of entry share one map, so an
	 * argument named t would replace the t entry. PageIndex is index + 1 and PageSize is 20.
	 */
	public String formartArgsToStringPersonValuePreciseSearch(HashMap<String, Object> args,int index,String value){
		HashMap<String, Object> result_obj = new HashMap<String, Object>();
		HashMap<String, Object> FieldValue_obj = new HashMap<String, Object>();
		HashMap<String, Object> FieldValue_sorts = new HashMap<String, Object>();
		FieldValue_sorts.put("OrderFeild", "tabletime");
		FieldValue_sorts.put("SortType", 6);
		FieldValue_sorts.put("reverse", true);
		result_obj.put("Sorts", new Object[]{FieldValue_sorts});
		HashMap<String, Object> FieldValue_t = new HashMap<String, Object>();
	

		FieldValue_t.put("HeighLightStringList", new HashMap<String, Object>());
		FieldValue_t.put("Value", value);
		FieldValue_t.put("ToValue", new int[2]);
		FieldValue_t.put("WhereOperator", 1);
		FieldValue_t.put("WhereOccur", 3);
		FieldValue_t.put("Tokenizer", true);
		FieldValue_t.put("FieldName", "t");
		FieldValue_obj.put("t", FieldValue_t);
		
		result_obj.put("PageIndex", index + 1);
		result_obj.put("PageSize", 20);

		Iterator<Map.Entry<String, Object>> iter = args.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey();
			Object val = entry.getValue();
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put("HeighLightStringList", new HashMap<String, Object>());
			arg.put("ToValue", new int[2]);
			arg.put("WhereOperator", 2);
			arg.put("WhereOccur", 3);
			arg.put("Tokenizer", true);
			if ("name".equals(key)) {
				arg.put("Value", val);	
			} else if ("id".equals(key)) {
				arg.put("Value", val);	
			}
			arg.put("FieldValue", key);			
			FieldValue_obj.put(key, arg);
		}
		result_obj.put("FieldValue", FieldValue_obj);
		Gson gson = new Gson();
		String jsonStri = gson.toJson(result_obj);
		return EncryptUtil.encryptBASE64(jsonStri);
	}
	public String formartArgsToStringPersonValueFuzzySearch(HashMap<String, Object> args,int index,String value){
		HashMap<String, Object> result_obj = new HashMap<String, Object>();
		HashMap<String, Object> FieldValue_obj = new HashMap<String, Object>();
		HashMap<String, Object> FieldValue_sorts = new HashMap<String, Object>();
		FieldValue_sorts.put("OrderFeild", "tabletime");
		FieldValue_sorts.put("SortType", 6);
		FieldValue_sorts.put("reverse", true);
		result_obj.put("Sorts", new Object[]{FieldValue_sorts});
		HashMap<String, Object> FieldValue_t = new HashMap<String, Object>();
		FieldValue_t.put("HeighLightStringList", new HashMap<String, Object>());
		FieldValue_t.put("Value", value);
		FieldValue_t.put("ToValue", new int[2]);
		FieldValue_t.put("WhereOperator", 1);
		FieldValue_t.put("WhereOccur", 3);
		FieldValue_t.put("Tokenizer", true);
		FieldValue_t.put("FieldValue", "t");
		FieldValue_obj.put("t", FieldValue_t);
		result_obj.put("PageIndex", index + 1);
		result_obj.put("PageSize", 20);

		Iterator<Map.Entry<String, Object>> iter = args.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey();
			Object val = entry.getValue();
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put("HeighLightStringList", new HashMap<String, Object>());
			arg.put("ToValue", new int[2]);
			arg.put("WhereOperator", 2);
			arg.put("WhereOccur", 3);
			arg.put("Tokenizer", true);
			arg.put("Value", "@"+val);
			arg.put("FieldValue", key);		
			FieldValue_obj.put(key, arg);
		}
		result_obj.put("FieldValue", FieldValue_obj);
		Gson gson = new Gson();
		String jsonStri = gson.toJson(result_obj);
		return EncryptUtil.encryptBASE64(jsonStri);
		
	}
	/**
	 * Only args.get("q") is read: other keys are ignored, and a missing q gives a null Value. Both
	 * the t and q entries record their names under FieldName. PageIndex is index + 1 and PageSize
	 * is 20.
	 */
	public String formartArgsToStringCompanyValue(HashMap<String, Object> args,int index,String value){
		HashMap<String, Object> result_obj = new HashMap<String, Object>();	
		HashMap<String, Object> FieldValue_obj = new HashMap<String, Object>();
		HashMap<String, Object> FieldValue_sorts = new HashMap<String, Object>();
		FieldValue_sorts.put("OrderFeild", "tabletime");
		FieldValue_sorts.put("SortType", 6);
		FieldValue_sorts.put("reverse", true);
		result_obj.put("PageIndex", index + 1);
		result_obj.put("PageSize", 20);
		result_obj.put("Sorts", new Object[]{FieldValue_sorts});
		HashMap<String, Object> FieldValue_t = new HashMap<String, Object>();
		FieldValue_t.put("HeighLightStringList", new HashMap<String, Object>());
		FieldValue_t.put("Value", value);
		FieldValue_t.put("ToValue", new int[2]);
		FieldValue_t.put("WhereOperator", 1);
		FieldValue_t.put("WhereOccur", 3);
		FieldValue_t.put("Tokenizer", true);
		FieldValue_t.put("FieldName", "t");
		FieldValue_obj.put("t", FieldValue_t);
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("HeighLightStringList", new HashMap<String, Object>());

		arg.put("Value", args.get("q"));
		arg.put("ToValue", new int[2]);
		arg.put("WhereOperator", 2);
		arg.put("WhereOccur", 3);
		arg.put("Tokenizer", true);
		arg.put("FieldName", "q");
		FieldValue_obj.put("q", arg);
		
		result_obj.put("FieldValue", FieldValue_obj);
		Gson gson = new Gson();
		String jsonStri = gson.toJson(result_obj);
		return EncryptUtil.encryptBASE64(jsonStri);
	}
	
	public String getStringFromConn(HttpURLConnection connection) throws IOException{
		InputStream is = null;
		try {
			// getResponseCode sends the request if it has not been sent yet. Only status 200 opens
			// the input stream; any other status, or an exception here, leaves is null.
			int responseCode = connection.getResponseCode();
			if(responseCode == 200){
				is = connection.getInputStream();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		byte[] bytes = null;
		try {
			int len  = -1;
			byte[] buff = new byte[1024];
			ByteArrayOutputStream arrayoutputStream = new ByteArrayOutputStream();
			// When is is null, this read throws a NullPointerException that the catch below
			// absorbs. That leaves bytes null, so a non-200 status ends in IOException rather than
			// an empty string. A read that fails partway through ends the same way.
			while((len = is.read(buff)) != -1){
				arrayoutputStream.write(buff, 0, len);
			}
			bytes = arrayoutputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not reading succeeded. The connection itself is not
			// disconnected.
			if (is != null) is.close();
		}
		// 无应答：调用者按网络异常处理
		if (bytes == null) throw new IOException("no answer");
		// Decodes the body with the platform default charset.
		return new String(bytes);
	}
	
	/**
	 * Opens the connection for most requests here. It strips CR and LF again, then attaches the
	 * stored cookies before anything connects, because a connected URLConnection refuses
	 * setRequestProperty. A malformed URL throws MalformedURLException, which is an IOException.
	 */
	public HttpURLConnection newHttpURLConnection(String url) throws IOException{
		url = url.replaceAll("\r|\n", "");
		URL urlObj = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
		setCookies(connection);
		
		return connection;
	}
	
	public void storeCookies(URLConnection conn) throws IOException {
		// Cookies are filed under the parent domain from getDomainFromHost, so a reply from
		// "m.host.tld" is stored under "host.tld".
		String domain = getDomainFromHost(conn.getURL().getHost());
		Map domainStore; // this is where we will store cookies for this domain
		Map cookie; // this is used to store cookie information
		String headerName = null;
		String token = null;
		String name = null;
		String value = null;
		StringTokenizer st;

		if (store.containsKey(domain)) {
			// get stored cookies
			domainStore = (Map) store.get(domain);
		} else {
			// no stored cookies for this domain so create a Map to store them
			domainStore = new HashMap();
			// The domain map is created and registered even when the reply has no Set-Cookie
			// header. In that case setCookies later sends an empty Cookie header for the domain.
			store.put(domain, domainStore);
		}

		// Index 0 holds the status line on HttpURLConnection and its key is null, so starting
		// there would end the loop at once. The loop stops at the first null key, which comes
		// after the last header.
		for (int i = 1; (headerName = conn.getHeaderFieldKey(i)) != null; i++) {
			if (headerName.equalsIgnoreCase(SET_COOKIE)) {
				cookie = new HashMap();

				st = new StringTokenizer(conn.getHeaderField(i),
						COOKIE_VALUE_DELIMITER);
				// the first name/value pair in the string is the cookie
				// name and value, so handle it as a special case:
				if (st.hasMoreTokens()) {
					token = st.nextToken();

					// For "SID=abc; path=/; expires=...", this stores name SID with value abc. The
					// cookie map is registered under SID immediately, so a later Set-Cookie with
					// the same name replaces the whole earlier entry. The name keeps any
					// surrounding spaces; only the attribute names below are trimmed.
					name = token.substring(0, token.indexOf(NAME_VALUE_SEPARATOR));
					value = token.substring(token.indexOf(NAME_VALUE_SEPARATOR) + 1, token.length());
					domainStore.put(name, cookie);
					cookie.put(name, value);
				}
				while (st.hasMoreTokens()) {
					token = st.nextToken();
					if (token.indexOf(NAME_VALUE_SEPARATOR) > -1) {
						// Attribute names are trimmed and lowercased, so " Path=/x" is stored
						// under path, matching the PATH and EXPIRES keys that setCookies looks up.
						// Values are kept as written. Tokens without =, such as HttpOnly, are
						// dropped.
						cookie.put(token.substring(0, token.indexOf(NAME_VALUE_SEPARATOR))
								.trim().toLowerCase(),
								token.substring(token.indexOf(	NAME_VALUE_SEPARATOR) + 1,
										token.length()));
					}
				}
			}
		}
	}
	
	public void setCookies(URLConnection conn) throws IOException {
		// let's determine the domain from where these cookies are being sent

		URL url = conn.getURL();
		// Looks up the domain map for the connection's host. Each cookie whose path matches and
		// whose expiry has not passed is joined as name=value with "; " between pairs, and the
		// result becomes the Cookie header. This must run before the connection connects;
		// otherwise the IllegalStateException from setRequestProperty is rethrown as IOException.
		String domain = getDomainFromHost(url.getHost());
		String path = url.getPath();
		Map domainStore; // this is where we will store cookies for this domain
		StringBuffer cookieStringBuffer = null;

		domainStore = (Map) store.get(domain);

		// store.get returns null for a domain that never had a successful login reply, and then no
		// Cookie header is added.
		if (domainStore != null) {

			cookieStringBuffer = new StringBuffer();
			Iterator cookieNames = domainStore.keySet().iterator();

			while (cookieNames.hasNext()) {
				String cookieName = (String) cookieNames.next();
				
				Map cookie = (Map) domainStore.get(cookieName);
				// check cookie to ensure path matches and cookie is not
				// expired
				// if all is cool, add cookie to header string
				if (comparePaths((String) cookie.get(PATH), path)
						&& isNotExpired((String) cookie.get(EXPIRES))) {
					cookieStringBuffer.append(cookieName);
					cookieStringBuffer.append(NAME_VALUE_SEPARATOR);
					// cookie.get(cookieName) finds the value because storeCookies puts each
					// cookie's own value into its attribute map under the cookie's name.
					cookieStringBuffer.append((String) cookie.get(cookieName));
					if (cookieNames.hasNext())
						cookieStringBuffer.append(SET_COOKIE_SEPARATOR);
					
				}
			}
			try {
				conn.setRequestProperty(COOKIE, cookieStringBuffer.toString());
			} catch (java.lang.IllegalStateException ise) {
				IOException ioe = new IOException("Illegal State! Cookies cannot be set on a URLConnection that is already connected. "
						+ "Only call setCookies(java.net.URLConnection) AFTER calling java.net.URLConnection.connect().");
				throw ioe;
			}
		}
	}
	
	private String getDomainFromHost(String host) {
		// Drops the first label only when the host has two or more dots: "m.host.tld" → "host.tld"
		// and "a.b.c.d" → "b.c.d". A host with one dot or none, such as "host.tld" or "localhost",
		// is returned whole. Sibling hosts under the same parent therefore share one store entry.
		if (host.indexOf(DOT) != host.lastIndexOf(DOT)) {
			return host.substring(host.indexOf(DOT) + 1);
		} else {
			return host;
		}
	}
	
	private boolean isNotExpired(String cookieExpires) {
		// A cookie with no expires attribute never expires in this store. An expiry equal to the
		// current instant still counts as valid, since compareTo ≤ 0. An expires value the pattern
		// cannot parse is printed and treated as expired, so that cookie is not sent.
		if (cookieExpires == null)
			return true;
		Date now = new Date();
		try {
			return (now.compareTo(dateFormat.parse(cookieExpires)) <= 0);
		} catch (ParseException pe) {
			pe.printStackTrace();
		}
		return false;
		
	}private boolean comparePaths(String cookiePath, String targetPath) {
		// A missing path or "/" matches every request path. Otherwise the request path must start
		// with the cookie path, case-sensitively: "/home" matches "/home/UserMessage.aspx" and
		// also "/homepage", but not "/Home/x".
		if (cookiePath == null || cookiePath.equals("/"))
			return true;
		else
			return (targetPath.regionMatches(0, cookiePath, 0, cookiePath.length()));
	}
	/** Returns a string representation of the stored cookies */
	@Override
	public String toString() {
		// Prints the whole store through HashMap.toString, cookie values included.
		return store.toString();
	}
}
