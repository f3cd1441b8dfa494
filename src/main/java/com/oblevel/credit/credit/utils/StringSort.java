/*
 * Holds one sort entry: a field name, a numeric sort type (default 6) and a reverse flag (default
 * true).
 */
package com.oblevel.credit.credit.utils;

public class StringSort {

    public String OrderFeild = "";
    public int SortType = 6;
    public boolean reverse = true;
}
