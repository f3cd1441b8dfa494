/*
 * Holds code, title, case state, executing court name and tabletime.
 */
package com.oblevel.credit.model.entity;

public class Detail {
    public String code;
    public String title;
    public String caseState;
    public String execCourtName;
    public String tabletime;
}
