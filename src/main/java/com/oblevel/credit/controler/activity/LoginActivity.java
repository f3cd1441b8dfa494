/*
 * Signs the user in, either from saved credentials when the screen opens or from the typed name
 * and password, and opens MainActivity on success. Both paths switch to the in-progress layout,
 * call dc.login on a background thread, then return to the UI thread. There they either restore
 * the form with a toast, or store the user in MyApplication and SharedPreferencesData and finish.
 * Saved preference flags decide whether auto-login runs, and isLogin stops onResume from starting
 * it a second time after onCreate. The login button is handled by onClick and the other buttons by
 * the listener field; each of these actions first checks for a network connection.
 */
package com.oblevel.credit.controler.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.oblevel.credit.MyApplication;
import com.oblevel.credit.R;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.utils.MD5Util;
import com.oblevel.credit.credit.utils.NetworkUtil;
import com.oblevel.credit.credit.utils.SharedPreferencesData;
import com.oblevel.credit.model.entity.User;
import com.oblevel.credit.qqapi.QQEntryActivity;
import com.oblevel.credit.wxapi.WXEntryActivity;

public class LoginActivity extends InstrumentedActivity implements View.OnClickListener {
	private EditText login_user, login_password;
	private ImageView login_delete, login_showpwd;
	private Button login_button,login_land_buttonQQ,login_land_buttonWX ;
	private InputMethodManager imm;
	private Intent intent  ;
	private String userName1, password1;
	/**
	 * Set to true only when autoLogin finds a network, so onResume does not start a second
	 * auto-login after the one begun in onCreate.
	 */
	private boolean isLogin = false;
	private TextView login_land_register ;
	private View login_layout_login,login_layout_logining; 
	private DoNetAPIManager dc;
	private String device_id;
	/**
	 * Holds only the manual login thread so onDestroy can interrupt it; the auto-login thread is
	 * not kept here.
	 */
	private Thread thread;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Static flag set true in onResume and false in onPause, so other code can check whether this
	 * screen is in the foreground.
	 */
	public static boolean isForeground = false; 
	public static Activity currentActivity;
	private Bundle bundle ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		currentActivity = this;
		bundle = new Bundle();
		dc = DoNetAPIManager.getInstance();
		device_id = SharedPreferencesData.loadDeviceId();
		JPushInterface.init(getApplicationContext());
		
		login_land_register = (TextView)findViewById(R.id.login_land_register);
		login_land_register.setOnClickListener(listener);
		
		login_layout_login = findViewById(R.id.login_layout_login) ;
		login_layout_logining = findViewById(R.id.login_layout_logining) ;
		
		login_user = (EditText) findViewById(R.id.login_user);
		login_password = (EditText) findViewById(R.id.login_password);
		login_button = (Button) findViewById(R.id.login_land_button);
		login_delete = (ImageView) findViewById(R.id.login_delete);
		login_showpwd = (ImageView) findViewById(R.id.login_showpwd);
		login_user.addTextChangedListener(new MyUserTextWatcher());
		login_password.addTextChangedListener(new MyPwdTextWatcher());
		login_delete.setOnClickListener(listener);
		login_showpwd.setOnClickListener(listener);
		login_button.setOnClickListener(this);
		login_land_buttonQQ = (Button) findViewById(R.id.login_land_buttonQQ);
		login_land_buttonQQ.setOnTouchListener(lTouch);
		login_land_buttonQQ.setOnClickListener(listener);
		login_land_buttonWX = (Button) findViewById(R.id.login_land_buttonWX);
		login_land_buttonWX.setOnTouchListener(lTouch);
		login_land_buttonWX.setOnClickListener(listener);
		// These saved values are what autoLogin sends and what onResume and showLogin copy back
		// into the name field.
		userName1 = SharedPreferencesData.loadLoginName();
		password1 = SharedPreferencesData.loadLoginPwd();
		if(SharedPreferencesData.loadAutoLogin()){
			autoLogin();
		}
	}
	/**
	 * 网络异常提示
	 */
	private void toastError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The toast is posted through runOnUiThread so this method can be called from any
				// thread.
				Toast.makeText(LoginActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
		// Unlike the toast, this call runs on the calling thread, so it must be the UI thread.
		showLogin();
	}
	/**
	 * 是否有网络
	 */
	private boolean isNetwork(){
		return NetworkUtil.isNetworkConnected(this) ;
	}
	/**
	 * 自动登录
	 */
	private void autoLogin() {
		// Without a network the saved auto-login flag is cleared. That makes onResume's check fail
		// too, so only one error toast appears.
		if (isNetwork()) {
			isLogin = true;
			// When the saved register flag is false, the form is shown and no request is made.
			if (SharedPreferencesData.loadRegister()) {
				showLogining();
				device_id = SharedPreferencesData.loadDeviceId();
				// The two values are replaced only when both are null, which turns a first-run
				// state into an empty name.
				if (userName1 == null && password1 == null) {
					userName1 = "";
					password1 = "";
				}
				new Thread(new Runnable() {
					public void run() {
						String passwordMd5dec = null;
						// For an empty saved password, passwordMd5dec stays null and null is sent
						// to dc.login.
						if(!("".equals(password1))){
							passwordMd5dec = MD5Util.decodingMD5ToF(password1);
						}
						final boolean b = dc.login(userName1, passwordMd5dec,
								device_id);
						// dc.login runs on the worker thread; all view and Activity calls must go
						// back to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!b) {
									Toast.makeText(LoginActivity.this,
											"登录失败,请检查账户或密码1", Toast.LENGTH_SHORT)
											.show();
									showLogin();
								} else {
									SharedPreferencesData.saveRegister(true);
									User user = new User();
									user.uname = userName1;
									user.upwd = password1;
									MyApplication.getInstance().user = user;
									SharedPreferencesData.setLogin(
											LoginActivity.this, user);
									SharedPreferencesData.saveLoginType(0);
									Toast.makeText(LoginActivity.this, "登录成功",
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(
											LoginActivity.this,
											MainActivity.class);
									// Both login paths pass loginType 1 to MainActivity, while the
									// saved login type is 0.
									intent.putExtra("loginType", 1);
									startActivity(intent);
									finish();
								}
							}
						});

					}
				}).start();
			} else {
				showLogin();
			}
		} else {
			SharedPreferencesData.saveAutoLogin(false);
			toastError();
		}
	}

	/** 键盘隐藏 */
	private void hintKb() {
		// Hides the keyboard using the password field's window token before the login request
		// starts.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(login_password.getWindowToken(), 0); 
	}
	/**onTouch监听*/
	private View.OnTouchListener lTouch = new View.OnTouchListener() {
		public boolean onTouch(final View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Alpha 100 out of 255 dims the button while it is pressed, and up or cancel
				// restores it to full opacity.
				v.getBackground().setAlpha(100);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.getBackground().setAlpha(255);
			}
			// Returning false leaves the event unconsumed, so the click listener on the same
			// button still fires.
			return false;
		}
	};
	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
		// On the first resume after onCreate this is skipped, because autoLogin either set isLogin
		// or cleared the auto-login flag.
		if (!isLogin && SharedPreferencesData.loadAutoLogin())autoLogin() ;
		if(userName1!=null) login_user.setText(userName1);
	}
	
	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}
	
	private void showLogin(){
		login_land_register.setVisibility(View.VISIBLE) ;
		login_layout_login.setVisibility(View.VISIBLE) ;
		login_layout_logining.setVisibility(View.GONE) ;
		if(userName1!=null) login_user.setText(userName1);
	}
	private void showLogining(){
		login_land_register.setVisibility(View.GONE) ;
		login_layout_login.setVisibility(View.GONE) ;
		login_layout_logining.setVisibility(View.VISIBLE) ;
	}
	
	@Override
	public void onClick(View v) {
		// Only the login button is routed here; every other clickable view uses the listener
		// field.
		switch (v.getId()) {
		case R.id.login_land_button:
			hintKb();
			if(isNetwork()){
				loginThread();
			}else{
				toastError() ;
			}
			
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts only a thread started by loginThread, if there was one.
		if(thread!=null)thread.interrupt();
		showLogin() ;
	}
	/**
	 * 登录
	 */
	private void loginThread(){
		showLogining();
		// Both fields are read and trimmed on the UI thread before the worker starts, and only
		// these final copies are used inside the worker.
		final String userName = login_user.getText().toString().trim();
		final String password = login_password.getText().toString().trim() ;
		thread = new Thread(new Runnable() {
			public void run() {
				final boolean b = dc.login(userName, password,
						device_id);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!b) {
							Toast.makeText(LoginActivity.this, "登录失败,请检查账户或密码",
									Toast.LENGTH_SHORT).show();
							// The password field is cleared on both failure and success.
							login_password.setText("");
							showLogin();
						} else {
							login_password.setText("");
							SharedPreferencesData.saveRegister(true);
							// Setting both flags makes the next launch go straight to autoLogin.
							SharedPreferencesData.saveAutoLogin(true);
							User user = new User();
							user.uname = userName;
							user.upwd = password;
							// The stored password is MD5Util.cryptography applied to the MD5 of
							// the typed password and the password itself, and it replaces the
							// plain value set just above.
							String passwordMd5 = MD5Util.md5(password);
							user.upwd = MD5Util.cryptography(passwordMd5,
									password);
							SharedPreferencesData.setLogin(LoginActivity.this,
									user);
							MyApplication.getInstance().user = user;
							SharedPreferencesData.saveLoginType(0);
							Toast.makeText(LoginActivity.this, "登录成功",
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(LoginActivity.this,
									MainActivity.class);
							intent.putExtra("loginType", 1);
							startActivity(intent);
							finish();
						}
					}
				});
			}
		});
		thread.start();
	}
	
	/**
	 * Listener点击事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The network check comes before the switch, so even clearing the text fields needs a
			// connection.
			if(isNetwork()){
				switch (view.getId()) {
				//注册
				case R.id.login_land_register:
					openActivity(RegisterActivity.class, null);
					break;
				case R.id.login_delete:
					login_user.setText("");
					break;
				case R.id.login_showpwd:
					// This icon clears the password field; it does not change how the password is
					// displayed.
					login_password.setText("");
					break;
				case R.id.login_land_buttonWX:
					// Puts isTrue into the activity's shared bundle and saves the WX share flag
					// before opening WXEntryActivity.
					bundle.putBoolean("isTrue", true);
					SharedPreferencesData.saveWXshare(true);
					openActivity(WXEntryActivity.class, bundle);
					break;
				case R.id.login_land_buttonQQ:
					openActivity(QQEntryActivity.class, null);
					break;
				}
			}else{
				toastError() ;
			}
		}
	};
	/**
	 * 打开指定的Activity，可附带参数
	 */
	private void openActivity(Class<?> clazz,Bundle bundle)
	{
		// The Intent is created on first use and then kept in the field for every later launch.
		if(intent==null) intent = new Intent();
			if(bundle!=null)intent.putExtras(bundle);
			intent.setClass(this, clazz);
			startActivity(intent);
		
	}
	/**
	 * 登录框输入监听
	 */
	private class MyUserTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The clear icon is shown only while the name field has text, and hidden again once it
			// is empty.
			if (s.length() > 0) {
				login_delete.setVisibility(View.VISIBLE);

			} else {
				login_delete.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 密码框输入监听
	 */
	private class MyPwdTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The password clear icon follows the same rule as the name field: visible only while
			// there is text.
			if (s.length() > 0) {
				login_showpwd.setVisibility(View.VISIBLE);
			} else {
				login_showpwd.setVisibility(View.GONE);
			}
		}
	}
}
