/*
 * Shows the account page: the avatar, nickname and login name, plus buttons that open other
 * activities and a log-off confirmation. onCreateView inflates once and calls init, which starts
 * getUserinfo on a worker thread to fetch the user JSON and choose the nickname and avatar URL by
 * the stored login type. Bitmapload loads the avatar and reports through bitmapCallback, which
 * stores the image in defBitmap and posts message 0 so handler repaints the three views. onResume
 * repaints from the same fields, which the worker and callback write and the UI thread reads.
 */
package com.oblevel.credit.controler.activity.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblevel.credit.R;
import com.oblevel.credit.controler.activity.AboutActivity;
import com.oblevel.credit.controler.activity.ChangePasswordActivity;
import com.oblevel.credit.controler.activity.FeedBackActivity;
import com.oblevel.credit.controler.activity.FunctionIntroductionActivity;
import com.oblevel.credit.controler.activity.HavePackageActivity;
import com.oblevel.credit.controler.activity.LoginActivity;
import com.oblevel.credit.controler.activity.PayPackageActivity;
import com.oblevel.credit.controler.activity.ShareActivity;
import com.oblevel.credit.controler.activity.UserActivity;
import com.oblevel.credit.controler.base.BaseFragment;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.utils.Bitmapload;
import com.oblevel.credit.credit.utils.NetworkUtil;
import com.oblevel.credit.credit.utils.SharedPreferencesData;
import com.oblevel.credit.qqapi.QQEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FragmentUser extends BaseFragment {

	private RelativeLayout user_rl;
	private DoNetAPIManager dc;
	private Bitmapload bitmapload;
	private Button btn_havePackage;// 已有套餐
	private Button btn_userPackage;// 选择套餐
	private Button btn_feedback;// 意见反馈
	private Button btn_about;// 关于
	private Button btn_logOff;// 注销
	private Button btn_changePassword;// 更改密码
	private Button btn_functionIntroduction;//功能介绍
	private Button btn_share;
	private AlertDialog.Builder builder;
	private AlertDialog about_exit;
	/**
	 * Written on the worker thread in getUserinfo and stay at their defaults until a fetch
	 * succeeds, so an early onResume shows whatever they hold then.
	 */
	public int userId;// 用户Id
	public String nickName;// 用户昵称
	public String loginName;// 用户登录名
	/**
	 * Starts as the decoded main_user drawable and is replaced by the loaded avatar when one
	 * arrives.
	 */
	private Bitmap defBitmap;
	private ImageView iv_user;
	private TextView tv_nickName;// 昵称
	private TextView tv_loginName;// 登陆用户名

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_user, container,
					false);
			init();
		}
		return rootView;
	}

	// 初始化布局信息
	@SuppressWarnings({ "deprecation" })
	private void init() {
		dc = DoNetAPIManager.getInstance();
		// The worker starts before the views below are found. Its results reach the screen only
		// through handler or onResume, and both use views bound by the end of init.
		getUserinfo();
		defBitmap = BitmapFactory.decodeResource(getActivity()
				.getApplicationContext().getResources(),
				R.drawable.main_user);
		user_rl = (RelativeLayout) rootView.findViewById(R.id.user_rl);
		iv_user = (ImageView) rootView.findViewById(R.id.iv_user);// 用户头像
		tv_nickName = (TextView) rootView.findViewById(R.id.tv_nickName);// 昵称
		tv_loginName = (TextView) rootView.findViewById(R.id.tv_loginName);// 登陆用户名
		btn_havePackage = (Button) rootView.findViewById(R.id.btn_havePackage);// 已有套餐
		btn_userPackage = (Button) rootView.findViewById(R.id.btn_userPackage);// 选择套餐
		btn_feedback = (Button) rootView.findViewById(R.id.btn_feedback);// 意见反馈
		btn_about = (Button) rootView.findViewById(R.id.btn_about);// 关于
		btn_logOff = (Button) rootView.findViewById(R.id.btn_logOff);// 注销
		btn_changePassword = (Button) rootView.findViewById(R.id.btn_changePassword);//更改密码
		btn_functionIntroduction = (Button) rootView.findViewById(R.id.btn_functionIntroduction);
		btn_share=(Button)rootView.findViewById(R.id.btn_share);
		
		user_rl.setOnClickListener(listener);
		btn_havePackage.setOnClickListener(listener);
		btn_userPackage.setOnClickListener(listener);
		btn_feedback.setOnClickListener(listener);
		btn_about.setOnClickListener(listener);
		btn_logOff.setOnClickListener(listener);
		btn_changePassword.setOnClickListener(listener);
		btn_functionIntroduction.setOnClickListener(listener);
		btn_share.setOnClickListener(listener);
	}

	// 注销当前帐号
	private void aboutDialog() {
		// The dialog is built on the first log-off tap and reused afterwards. The negative button
		// has no listener, so it only dismisses.
		if (about_exit == null) {
			builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(R.drawable.icon_d);
			builder.setTitle("退出");
			builder.setMessage("确定退出当前帐号吗？");
			builder.setPositiveButton("确定", dialogListener);
			builder.setNegativeButton("取消", null);
			about_exit = builder.create();
		}
		about_exit.show();
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_rl:
				Intent intent = new Intent(getActivity(), UserActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_userPackage:// 选择套餐
				Intent payPackageIntent = new Intent(getActivity(), PayPackageActivity.class);
				startActivity(payPackageIntent);
				break;
			case R.id.btn_havePackage:// 已有套餐
				Intent havePackageIntent = new Intent(getActivity(), HavePackageActivity.class);
				startActivity(havePackageIntent);
				break;
			case R.id.btn_changePassword:// 更改密码
				Intent changePasswordIntent = new Intent(getActivity(), ChangePasswordActivity.class);
				startActivity(changePasswordIntent);
				break;
			case R.id.btn_functionIntroduction:// 功能介绍
				Intent introductionIntent = new Intent(getActivity(), FunctionIntroductionActivity.class);
				startActivity(introductionIntent);
				break;
			case R.id.btn_feedback:// 意见反馈
				Intent feedBackIntent = new Intent(getActivity(), FeedBackActivity.class);
				startActivity(feedBackIntent);
				break;
			case R.id.btn_share:// 分享
				Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
				startActivity(shareIntent);
				break;
			case R.id.btn_about:// 关于
				Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
				startActivity(aboutIntent);
				break;
			case R.id.btn_logOff:// 注销
				aboutDialog();
				break;
			}
		}

	};

	private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The registered flag, the stored password and auto login are cleared before the login screen opens.
			SharedPreferencesData.saveRegister(false);
			SharedPreferencesData.setNoLogin(getActivity());
			// LoginActivity is started before the host activity is finished, so the user lands on
			// the login screen rather than leaving the app.
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			// Login type 1 also signs out the session held by QQEntryActivity.mTencent.
			if (SharedPreferencesData.loadLoginType() == 1) {
				QQEntryActivity.mTencent.logout(getActivity());
			}
			getActivity().finish();
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// onResume does not refetch. It repaints from the stored fields, so after returning from
		// another screen the page shows the last loaded values.
		iv_user.setImageBitmap(defBitmap);
		tv_nickName.setText(nickName);
		tv_loginName.setText(loginName);
		rootView.invalidate();
	}

	// 网络是否打开
	private boolean isNetwork() {
		return NetworkUtil.isNetworkConnected(getActivity());
	}

	// 获取用户信息
	private void getUserinfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Type 0 takes the nickname from the server JSON and builds the avatar URL from
				// userId. Types 1 and 2 take the nickname and avatar URL from SharedPreferences.
				// With any other type, no network or no answer, nothing is loaded.
				int loginType = SharedPreferencesData.loadLoginType();
				if (isNetwork()) {
					JSONObject jsonObject = dc.getUser();
					// No answer ends the thread with none of the fields changed.
					if (jsonObject == null) {
						return;
					}
					if (loginType == 0) {
						try {
							// A missing key throws JSONException and stops the assignments there,
							// so the fields set earlier keep their new values, e.g. a missing
							// NickName leaves only userId updated.
							userId = jsonObject.getInt("UserId");
							nickName = jsonObject.getString("NickName");
							loginName = jsonObject.getString("LoginName");
							bitmapload = new Bitmapload(getActivity(),
									"head_portrait");
							String url = "http://image.example/avtar/uid" + userId
									+ "_big.jpg";
							url = url.replaceAll("\r|\n", "");
							// The current defBitmap is passed in and the return value replaces it;
							// bitmapCallback also writes defBitmap when it fires.
							defBitmap = bitmapload.loadBitmap(url, defBitmap,
									bitmapCallback);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (loginType == 1 || loginType == 2) {
						try {
							userId = jsonObject.getInt("UserId");
							// For types 1 and 2 the nickname comes from SharedPreferences, not
							// from the server JSON.
							nickName = SharedPreferencesData.loadUserNickName();
							loginName = jsonObject.getString("LoginName");
							bitmapload = new Bitmapload(getActivity(),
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
	 * Runs on whatever thread Bitmapload calls it from. The view updates are left to handler
	 * rather than done here.
	 */
	private Bitmapload.BitmapCallback bitmapCallback = new Bitmapload.BitmapCallback() {

		@Override
		public void callback(String url, Bitmap bitmap) {
			// A null bitmap is ignored, so the current image stays; the names are shown either way.
			if (bitmap != null) {
				defBitmap = bitmap;
			}
			handler.sendEmptyMessage(0);
		}

	};

	/**
	 * Message 0 is the only message handled; it reads the same fields the worker and callback
	 * wrote.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				iv_user.setImageBitmap(defBitmap);
				tv_nickName.setText(nickName);
				tv_loginName.setText(loginName);
				rootView.invalidate();
				break;
			}
		}

	};
}
