/*
 * Shows the signed-in user's avatar, nickname, login name, points and balance, and opens
 * RechargeActivity from the recharge row. When a network is present, onCreate starts
 * refreshRunnable for points and balance and calls getUserinfo for the profile and avatar, both on
 * worker threads. Each worker writes fields and then sends handler a message code, and handler
 * updates the matching views on the main thread. onRestart reruns only refreshRunnable, so
 * returning from recharging refreshes the points and balance but not the profile.
 */
package com.oblevel.credit.controler.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblevel.credit.R;
import com.oblevel.credit.controler.base.BaseActivity;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.utils.Bitmapload;
import com.oblevel.credit.credit.utils.NetworkUtil;
import com.oblevel.credit.credit.utils.SharedPreferencesData;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UserActivity extends BaseActivity implements View.OnClickListener {
	private ImageView userBack;
	private ImageView user_photo;
	private TextView user_credit;
	private TextView user_nickName;
	private TextView user_loginName;
	private TextView user_balance;
	private RelativeLayout user_rll_recharge;
	private Bitmapload bitmapload;
	private DoNetAPIManager dc;
	private String loginName, nickName;
	private int points, userId;
	private Bitmap defBitmap;
	private double balance;
	private View rootView;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is kept in rootView so the handler can invalidate it after the profile
		// arrives.
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_user,
				null);
		setContentView(rootView);

		dc = DoNetAPIManager.getInstance();
		/* view */
		userBack = (ImageView) findViewById(R.id.userBack);
		user_photo = (ImageView) findViewById(R.id.user_photo);
		user_credit = (TextView) findViewById(R.id.user_credit);
		user_nickName = (TextView) findViewById(R.id.user_nickName);
		user_loginName = (TextView) findViewById(R.id.user_loginName);
		user_balance = (TextView) findViewById(R.id.user_balance);
		user_rll_recharge = (RelativeLayout) findViewById(R.id.user_rll_recharge);

		/* set listener */
		user_rll_recharge.setOnClickListener(this);
		userBack.setOnClickListener(this);

		// With no network, nothing is requested and the views keep what the layout sets.
		if (isNetwork()) {
			new Thread(refreshRunnable).start();
			getUserinfo();
		}

	}

	/**
	 * 判断是否有网络
	 * 
	 * @return <br>
	 */
	private boolean isNetwork() {
		return NetworkUtil.isNetworkConnected(this);
	}

	/* get user info */
	private void getUserinfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// loginType decides where the profile comes from. With 0, the nickname and login
				// name come from the server and the avatar URL is built from UserId. With 1 or 2,
				// the nickname and avatar URL come from SharedPreferencesData. Any other value
				// loads nothing.
				final int loginType = SharedPreferencesData.loadLoginType();
				if (isNetwork()) {
					// 网络访问用户信息接口
					final JSONObject jsonObject = dc.getUser();
					// 请求失败
					if (jsonObject == null) {
						return;
					}
					if (loginType == 0) {
						try {
							userId = jsonObject.getInt("UserId");
							nickName = jsonObject.getString("NickName");
							loginName = jsonObject.getString("LoginName");
							bitmapload = new Bitmapload(UserActivity.this,
									"head_portrait");
							// For example, UserId 42 gives a URL ending in uid42_big.jpg;
							// replaceAll removes any carriage return or newline.
							String url = "http://image.avatarhost.example/avtar/uid"
									+ userId + "_big.jpg";
							url = url.replaceAll("\r|\n", "");
							// The nickname and login name reach the views only through message 0,
							// which bitmapCallback sends.
							defBitmap = bitmapload.loadBitmap(url, defBitmap,
									bitmapCallback);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (loginType == 1 || loginType == 2) {
						try {
							userId = jsonObject.getInt("UserId");
							// load saved nickname and head url
							nickName = SharedPreferencesData.loadUserNickName();
							loginName = jsonObject.getString("LoginName");
							bitmapload = new Bitmapload(UserActivity.this,
									"head_portrait");
							String url = SharedPreferencesData
									.loadHeardBitmapUrl();
							defBitmap = bitmapload.loadBitmap(url, defBitmap,
									bitmapCallback);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Both calls pass 1 and run one after the other on this worker thread; each reply is parsed
	 * separately, so a failed credit call does not stop the balance update.
	 */
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// 网络访问
			String str = dc.getUserCredit(1);
			String strBalance = dc.getUserBalance(1);
			if (str != null) {
				try {
					JSONObject object = new JSONObject(str);
					points = object.getInt("Points");
					// The field is written before the message is sent, so handleMessage reads the
					// new value; code 11 means points, 222 means balance and 0 means profile.
					handler.sendEmptyMessage(11);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (strBalance != null) {
				try {
					JSONObject object = new JSONObject(strBalance);
					System.out.println(strBalance + ":strBalance");
					balance = object.getDouble("AccountBalance");
					handler.sendEmptyMessage(222);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Created during construction on the main thread, so it handles messages on the UI thread;
	 * codes other than 0, 11 and 222 are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (defBitmap != null) {
					user_photo.setImageBitmap(defBitmap);
				}
				user_nickName.setText(nickName);
				user_loginName.setText(loginName);
				rootView.invalidate();
				break;
			case 11:
				user_credit.setText(points + "个");
				break;
			case 222:
				// Uses Java's default double text, e.g. 12.5 shows as "12.5元" and 100 as "100.0元".
				user_balance.setText(balance + "元");
				System.out.println("reload price...");
				break;
			}
		};
	};
	private Bitmapload.BitmapCallback bitmapCallback = new Bitmapload.BitmapCallback() {

		@Override
		public void callback(String url, Bitmap bitmap) {
			// 头像取不到时仍显示昵称和登录名
			if (bitmap != null) {
				defBitmap = bitmap;
			}
			// A null bitmap keeps the earlier defBitmap, and handleMessage skips setImageBitmap
			// while defBitmap is still null.
			handler.sendEmptyMessage(0);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userBack:
			finish();
			break;
		case R.id.user_rll_recharge:
			openActivity(RechargeActivity.class);
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (isNetwork()) {
			new Thread(refreshRunnable).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards to the superclass, because RechargeActivity is opened with openActivity
		// and not for a result.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
