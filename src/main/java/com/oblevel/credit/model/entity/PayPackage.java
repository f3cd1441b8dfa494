/*
 * Serializable package with total and daily limits, project content id and name, type, price and
 * remark, all strings.
 */
package com.oblevel.credit.model.entity;

import java.io.Serializable;

public class PayPackage implements Serializable {
    private static final long serialVersionUID = 6165170421754080988L;
    public String totalMaxNumber;
    public String dayMaxNumber;
    public String projectContentID;
    public String projectContentName;
    public String type;
    public String price;
    public String remark;
}
