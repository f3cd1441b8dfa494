/*
 * Holds two space-separated code lists that limit the all-search, one for companies and one for
 * persons.
 */
package com.oblevel.credit.config;

public class TypeConfig {
	/**
	 * 企业全搜限制
	 */
	public static final String COMPANY_ALLSEARCH_FILTER = "51 52 53 54 55 56 57 58 59";
	/**
	 * 个人全搜限制
	 */
	public static final String PERSON_ALLSEARCH_FILTER = "41 42 43 44 45 46 47 48 49";
	

}
