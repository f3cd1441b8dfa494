/*
 * Serializable record of one browsed item, with every field a string except the isNoMore flag,
 * which starts false.
 */
package com.oblevel.credit.model.entity;

import java.io.Serializable;

public class Browse implements Serializable {
    private static final long serialVersionUID = 4664304963387652677L;
    public String code;
    public String tabletime;
    public String court;
    public String title;
    public String tableid;
    public String paytype;
    public String t;
    public String codename;
    public String tabletimename;
    public String intt;
    public String q;
    public String error;
    public boolean isNoMore = false;
}
