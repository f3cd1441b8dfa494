/*
 * Central list of mobile search site endpoints. Most constants end in "w=", so they are only
 * complete once a search or record value is appended to the string. Constants for the same page
 * differ only in the m parameter (22 or 12).
 */
package com.oblevel.credit.config;

public class URLConfig {
	public static final String ROOT_URL = "http://m.creditsearch.example/Search.aspx";
	/**
	 * 登录地址
	 */
	public static final String LOGIN_URL = "http://m.creditsearch.example/Login.aspx";
	/**
	 * 数据分类地址
	 */
	public static final String DATA_TYPE_URL = "http://m.creditsearch.example/db_any/c.aspx?tablename=Any_DataList_T";
	/**
	 * 法律数据库
	 */
	public static final String HIGH_SEARCH_URL = "http://m.creditsearch.example/HighSearch.aspx?m=22&w=";
	/**
	 * 企业数据库
	 */
	public static final String COMPANY_SEARCH_URL = "http://m.creditsearch.example/Companysearch.aspx?m=22&w=";
	/**
	 * 裁判文书和法律法规
	 */
	public static final String HIGH_SEARCH_URL_M12 = "http://m.creditsearch.example/HighSearch.aspx?m=12&w=";
	/**
	 * 企业信息和企业参考
	 */
	public static final String COMPANY_SEARCH_URL_M12 = "http://m.creditsearch.example/Companysearch.aspx?m=12&w=";
	/**
	 * 点开详细信息
	 */
	public static final String SHOW_URL = "http://m.creditsearch.example/Show.aspx?w=";
	/**
	 * mainactivity使用的URL
	 */
	public static final String SEARCH_V_URL = "http://m.creditsearch.example/searchV.aspx?m=22&w=";
	/**
	 * Like the other m=22 constants, it ends in w= and needs a value appended before use.
	 */
	public static final String COMPANY_URL = "http://m.creditsearch.example/company.aspx?m=22&w=";
	


}
