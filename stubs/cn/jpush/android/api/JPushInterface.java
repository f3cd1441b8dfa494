// Stand-in for the JPush SDK's JPushInterface: push is not rebuilt, registration does nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void init(Context context) {
	}
}
