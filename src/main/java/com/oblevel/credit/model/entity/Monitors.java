/*
 * Monitor entry: numeric id, title, integer type and error text.
 */
package com.oblevel.credit.model.entity;

public class Monitors {
    public int monitorID;
    public String title;
    public int type;
    public String error;
}
