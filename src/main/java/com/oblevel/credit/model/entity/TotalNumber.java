/*
 * A count with code t, type text and isCheck flag.
 */
package com.oblevel.credit.model.entity;

public class TotalNumber {
    public String t;
    public int number;
    public String type;
    public boolean isCheck;
}
