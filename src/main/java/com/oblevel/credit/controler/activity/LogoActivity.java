package com.oblevel.credit.controler.activity;

import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.oblevel.credit.R;
import com.oblevel.credit.controler.base.BaseActivity;
import com.oblevel.credit.credit.utils.SharedPreferencesData;

/**
 * 启动页: saves the device id the logins send, then opens the login screen after a short while.
 */
public class LogoActivity extends BaseActivity {
	private static final long DELAY = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		SharedPreferencesData.saveDeviceId(Settings.Secure.getString(
				getContentResolver(), Settings.Secure.ANDROID_ID));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				openActivity(LoginActivity.class);
				finish();
			}
		}, DELAY);
	}
}
