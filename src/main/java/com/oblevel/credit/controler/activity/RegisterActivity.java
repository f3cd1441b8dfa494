/*
 * Registers an account from a phone number, an SMS code and a password. Tapping the get-code text
 * checks the phone format, stores it in the phone field and calls register on a worker thread with
 * no code or password; a successful reply starts the 60-second TimeCount, which locks the text.
 * The register button reads the password and code, checks them in nativeEvent and hashes the
 * password with MD5Util.md5. registerEvent then shows the in-progress layout, calls the server off
 * the UI thread and handles the reply back on it. The phone field is set only by the get-code tap,
 * so that tap must come before registering.
 */
package com.oblevel.credit.controler.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevel.credit.R;
import com.oblevel.credit.controler.base.BaseActivity;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.utils.MD5Util;
import com.oblevel.credit.credit.utils.SharedPreferencesData;
import com.oblevel.credit.credit.utils.ToastUtil;
import com.oblevel.credit.model.entity.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_register;
	private ImageView register_login_showpwd, registerBack;
	private EditText register_login_password, register_login_tel,
			register_login_msg;
	private TextView register_login_getMsg;
	/**
	 * phone is written only by a get-code tap that passes isMobileNO; password and msg are re-read
	 * from the fields on each register tap, and password keeps the plain text.
	 */
	private String phone, password, msg;
	private TimeCount time;
	private DoNetAPIManager dc;
	/**
	 * True while the password is shown as plain text; flipped on each tap of the eye icon.
	 */
	private boolean mbDisplayFlg = false;

	/* login_Layout, registering_Layout */
	private View view_register_layout, view_register_layout_ing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// 60000 ms in total with a tick every 1000 ms; onTick divides by 1000 using integer
		// division, so 42500 ms left shows as 42.
		time = new TimeCount(60000, 1000);

		dc = DoNetAPIManager.getInstance();

		btn_register = (Button) findViewById(R.id.register_login_register_button);
		view_register_layout = findViewById(R.id.register_layout);
		view_register_layout_ing = findViewById(R.id.register_layout_registering);
		register_login_password = (EditText) findViewById(R.id.register_login_password);
		register_login_tel = (EditText) findViewById(R.id.register_login_tel);
		register_login_msg = (EditText) findViewById(R.id.register_login_msg);
		register_login_getMsg = (TextView) findViewById(R.id.register_login_getMsg);

		register_login_showpwd = (ImageView) findViewById(R.id.register_login_showpwd);
		registerBack = (ImageView) findViewById(R.id.registerBack);

		btn_register.setOnClickListener(this);
		register_login_getMsg.setOnClickListener(this);
		register_login_showpwd.setOnClickListener(this);
		registerBack.setOnClickListener(this);
		register_login_getMsg.setOnTouchListener(lTouch);

		showRegister();
	}

	/**
	 * While counting down, the get-code text is made unclickable and shows the seconds left;
	 * onFinish restores its ready label and clickability. lTouch compares against that exact
	 * label, so changing it in one place means changing it in both.
	 */
	@TargetApi(11)
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			register_login_getMsg.setText("点击获取验证码");
			register_login_getMsg.setClickable(true);
			/* 设置可用 */
		}

		@Override
		public void onTick(long millisUntilFinished) {
			register_login_getMsg.setClickable(false);
			register_login_getMsg.setText(millisUntilFinished / 1000 + "秒后重新获取");
			/* 计时期间不能点击 */
		}
	}

	/**
	 * The dimming applies only while the text shows the ready label, so there is no pressed effect
	 * during the countdown; returning false keeps onClick working.
	 */
	private View.OnTouchListener lTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// 判断是否显示 点击获取验证码
			if ("点击获取验证码".equals(register_login_getMsg.getText())) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.getBackground().setAlpha(100);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.getBackground().setAlpha(255);
				}
			}
			return false;
		}
	};

	/**
	 * Toasts the first failed rule and returns false: the password must be non-empty and at least
	 * 6 characters, and the code exactly 6 characters. For example, password "12345" fails, and
	 * "123456" with a 6-character code passes; msg is never null because it comes from toString().
	 */
	private boolean nativeEvent(String password, String phone, String msg) {
		/* phone的判断在 点击获取 中判断 */
		if (password == null || password.equals("")) {
			showToast("请输入密码");
			return false;
		} else if (password.length() < 6) {
			showToast("密码长度不足6位，请重新输入");
			return false;
		} else if (msg.length() != 6) {
			showToast("验证码错误，请重新输入");
			return false;
		}
		return true;
	}

	/* 注册，返回登陆页面 */
	private void registerEvent(final String password, final String phone,
			final String msg) {
		// 改变界面
		showRegisterIng();
		// The network call runs on a new thread, and all toasts and view changes are posted back
		// with runOnUiThread.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// 网络访问注册接口
				final String registerStr = dc.register(phone, msg, password);

				System.out.println(registerStr);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The reply is sorted by substring: null means a network failure, ":false"
						// a refused registration and ":true" a success; each non-null branch
						// toasts the JSON "value" field.
						if (registerStr == null) {
							ToastUtil.showToast("网络异常!");

						} else if (registerStr.contains(":false")) {
							/* 注册失败 */
							try {
								JSONObject object = new JSONObject(registerStr);
								String value = object.getString("value");
								ToastUtil.showToast(value);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else if (registerStr.contains(":true")) {
							/* 注册成功，返回登陆 */
							try {
								JSONObject object = new JSONObject(registerStr);
								String value = object.getString("value");
								ToastUtil.showToast(value);
								// 注册成功
								SharedPreferencesData.saveRegister(true);
								SharedPreferencesData.saveAutoLogin(true);

								// Here the password parameter is already the MD5 hash, while
								// RegisterActivity.this.password still holds the plain text from
								// the field; both go into MD5Util.cryptography to build upwd.
								User user = new User();
								user.uname = phone;
								user.upwd = MD5Util.cryptography(password,
										RegisterActivity.this.password);
								/* 保存登录信息 */
								SharedPreferencesData.setLogin(
										RegisterActivity.this, user);

								openActivity(LoginActivity.class);// 回到登陆界面
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Runs in every branch, so a failed or unrecognised reply brings back the
						// form for another attempt.
						showRegister();
					}
				});
			}
		}).start();

	}

	private void showRegister() {
		view_register_layout.setVisibility(View.VISIBLE);
		view_register_layout_ing.setVisibility(View.GONE);
	}

	private void showRegisterIng() {
		view_register_layout.setVisibility(View.GONE);
		view_register_layout_ing.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取验证码 password为null
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.registerBack:
			finish();
			break;
		case R.id.register_login_register_button:// 注册按钮事件
			// Storing the plain password in the field matters, because the success branch of
			// registerEvent reads it again after the hash has been sent.
			password = register_login_password.getText().toString();
			msg = register_login_msg.getText().toString();
			// 界面检查语句
			if (nativeEvent(password, phone, msg)) {
				// 加密密码
				String pwd = MD5Util.md5(password);

				// 注册事件，网络访问
				registerEvent(pwd, phone, msg);
			}

			break;
		case R.id.register_login_getMsg:// 获取验证码事件不给密码：null
			// 获取电话号码，验证格式
			phone = register_login_tel.getText().toString().trim();
			// Accepts exactly 11 digits that begin with 1: "10000000000" passes, while
			// "20000000000" or any 12-digit string fails.
			if (!isMobileNO(phone)) {
				ToastUtil.showToast("请输入正确电话号码");
				break;
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					// The get-code request is the same register call with a null code and
					// password; a null reply is dropped without a toast.
					String str = dc.register(phone, null, null);
					if (str == null) {
						return;
					}
					try {
						final JSONObject object = new JSONObject(str);
						// The countdown starts only when isSuccess is true, but the server's
						// "value" text is toasted either way; object is final so the UI-thread
						// runnable can read it.
						if (object.getBoolean("isSuccess")) {
							time.start();// 开始计时
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									ToastUtil.showToast(object
											.getString("value"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();

			break;
		case R.id.register_login_showpwd:// 密码是否可见事件
			// Switches between plain and masked input, sets the matching icon, and then flips the
			// flag.
			if (!mbDisplayFlg) {
				register_login_password
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				register_login_showpwd.setImageResource(R.drawable.register_psw);
			} else {
				register_login_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				register_login_showpwd
						.setImageResource(R.drawable.register_nopsw);
			}
			mbDisplayFlg = !mbDisplayFlg;
			register_login_password.postInvalidate();
			// 切换后将EditText光标置于末尾
			CharSequence charSequence = register_login_password.getText();
			// An EditText's text is an Editable, which is a Spannable, so this check normally
			// passes and the cast is safe.
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
			break;
		}

	}

	/**
	 * 验证手机格式 return true
	 */
	private boolean isMobileNO(String mobiles) {
		/* 正则表达式判断：1开头的11位数字 */
		Pattern p = Pattern.compile("^[1]\\d{10}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
