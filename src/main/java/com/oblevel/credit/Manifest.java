/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.oblevel.credit;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.oblevel.credit.permission.JPUSH_MESSAGE";
    }
}
