/*
 * Serializable user service: id, content title, total and maximum counts, start and end day,
 * today's count, and error text.
 */
package com.oblevel.credit.model.entity;

import java.io.Serializable;

public class UserService implements Serializable {
    private static final long serialVersionUID = 615239027131790144L;
    public int serviceId;
    public String projectContentTitle;
    public String totalNumber;
    public String totalMaxNumber;
    public String startDay;
    public String endDay;
    public String todayNumber;
    public String userservice_allError;
}
