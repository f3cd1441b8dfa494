/*
 * Holds no state or behaviour; its constructor ignores its Context.
 */
package com.oblevel.credit.credit.model.biz;

import android.content.Context;

public class MonitorBiz {
	public MonitorBiz(Context context) {
		
	}
}
