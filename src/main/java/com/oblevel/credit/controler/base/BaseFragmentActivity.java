package com.oblevel.credit.controler.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the activities that hold fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SharedPreferencesData reads its preferences through the latest activity.
		BaseActivity.currentActivity = this;
	}

	/**
	 * 执行Intent启动Activity
	 */
	protected void openActivity(Class<?> targetActivity) {
		startActivity(new Intent(this, targetActivity));
	}
}
