/*
 * Project content id, name, type and price, all as strings.
 */
package com.oblevel.credit.model.entity;

public class ProjectContent {
    public String projectContentID;
    public String projectContentName;
    public String type;
    public String price;
}
