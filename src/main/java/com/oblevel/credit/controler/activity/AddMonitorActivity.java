/*
 * Shows the add-monitor screen by inflating its layout; no other behaviour is added beyond
 * BaseActivity.
 */
package com.oblevel.credit.controler.activity;

import android.os.Bundle;

import com.oblevel.credit.R;
import com.oblevel.credit.controler.base.BaseActivity;

public class AddMonitorActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmonitor);
	}
}
