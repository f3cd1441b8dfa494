/*
 * Lets a logged-in user change their password by entering the old and new passwords, with eye
 * icons that toggle each field between masked and plain text. Pressing the submit button first
 * checks connectivity, then validates both trimmed inputs with nativeEvent, and only then calls
 * DoNetAPIManager.changePassword on a worker thread. The JSON reply is parsed off the UI thread,
 * and the toast and saved-credential update are posted back with runOnUiThread. On success, the
 * stored user password in MyApplication and SharedPreferencesData is replaced with a value derived
 * from the new password before the screen closes.
 */
package com.oblevel.credit.controler.activity;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblevel.credit.MyApplication;
import com.oblevel.credit.R;
import com.oblevel.credit.controler.base.BaseActivity;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.utils.MD5Util;
import com.oblevel.credit.credit.utils.NetworkUtil;
import com.oblevel.credit.credit.utils.SharedPreferencesData;
import com.oblevel.credit.credit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{
	private EditText changepwd_password;
	private EditText changepwd_passwordnew;
	private Button changepwd_button;
	private ImageView changepwdBack;
	private ImageView changepwd_showpwd;
	private ImageView changepwd_showpwdnew;
	/**
	 * Visibility state of the old-password field: false means masked. It starts false to match the
	 * field's initial masked state, and onClick flips it after each toggle.
	 */
	private boolean mbDisplayFlg = false;
	/**
	 * Same masked/visible state as mbDisplayFlg, kept separately for the new-password field so the
	 * two toggles work independently.
	 */
	private boolean mbDisplayFlg2 = false;

	private DoNetAPIManager dc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		dc = DoNetAPIManager.getInstance();

		changepwdBack = (ImageView) this.findViewById(R.id.changepwdBack);
		changepwd_showpwd = (ImageView) this.findViewById(R.id.changepwd_showpwd);
		changepwd_showpwdnew = (ImageView) this.findViewById(R.id.changepwd_showpwd2);
		changepwd_password = (EditText) findViewById(R.id.changepwd_password);
		changepwd_passwordnew = (EditText) findViewById(R.id.changepwd_password2);
		changepwd_button = (Button) findViewById(R.id.changepwd_button);

		changepwdBack.setOnClickListener(this);
		changepwd_showpwd.setOnClickListener(this);
		changepwd_showpwdnew.setOnClickListener(this);
		changepwd_button.setOnClickListener(this);
	}

	/**
	 * 判断网络是否可用
	 */
	private boolean isNetwork() {
		return NetworkUtil.isNetworkConnected(this);
	}

	/**
	 * Toast 网络异常    
	 */
	private void toastError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ChangePasswordActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT)
				.show();
			}
		});
	}
	
	 /**
     * 验证旧密码和新密码是否有效
     * @param pd 旧密码
     * @param pdn 新密码
     * @return boo true有效 反之
     */
    private boolean nativeEvent(String pd, String pdn) {
        // The checks run in order and stop at the first failure, so only one toast appears. For
        // example, ("abc", "abcdef") fails the old-password length check, shows that message and
        // returns false without checking the new password.
        boolean result = false;
        if(pd==null||pd.equals("")){
        	showToast("请输入旧密码");
        }else if(pd.length()<6){
        	showToast("旧密码长度不足6位，请重新输入");
        }
        else if(pdn==null||pdn.equals("")){
        	showToast("请输入新密码");
        }else if(pdn.length()<6){
        	showToast("新密码长度不足6位，请重新输入");
        }else{
        	result=true;
        }
        return result;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changepwdBack:
			finish();
			break;
		case R.id.changepwd_showpwd:
			// HideReturnsTransformationMethod shows the characters in plain text, and
			// PasswordTransformationMethod masks them again. The icon is swapped so it reflects
			// the state being entered.
			if (mbDisplayFlg == false) {
				changepwd_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				changepwd_showpwd.setImageResource(R.drawable.register_psw);

			} else {
				changepwd_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				changepwd_showpwd.setImageResource(R.drawable.register_nopsw);
			}

			mbDisplayFlg = (mbDisplayFlg == false) ? true : false;
			changepwd_password.postInvalidate();
			// Changing the transformation method can move the cursor, so the selection is set back
			// to the end of the text so typing continues where it left off.
			CharSequence text = changepwd_password.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			break;
		case R.id.changepwd_showpwd2:
			if (mbDisplayFlg2 == false) {

				changepwd_passwordnew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				changepwd_showpwdnew.setImageResource(R.drawable.register_psw);

			} else {
				changepwd_passwordnew.setTransformationMethod(PasswordTransformationMethod.getInstance());
				changepwd_showpwdnew.setImageResource(R.drawable.register_nopsw);
			}

			mbDisplayFlg2 = (mbDisplayFlg2 == false) ? true : false;
			changepwd_passwordnew.postInvalidate();
			CharSequence text2 = changepwd_passwordnew.getText();
			if (text2 instanceof Spannable) {
				Spannable spanText = (Spannable) text2;
				Selection.setSelection(spanText, text2.length());
			}
			break;
		case R.id.changepwd_button:
			// Connectivity is checked before validation, so with no network the user sees only the
			// network toast, even if the inputs are invalid.
			if (!isNetwork()) {
				toastError();
				return;
				}
			final String pd = changepwd_password.getText().toString().trim();
	        final String pdn = changepwd_passwordnew.getText().toString().trim();
	        if(nativeEvent(pd,pdn)){
		        // The network call runs on a new thread because DoNetAPIManager.changePassword
		        // returns the raw response synchronously. Views and stored credentials are touched
		        // only inside the runOnUiThread block.
		        new Thread(
						new Runnable() {
							@Override
							public void run() {
								String response = dc.changePassword(pd, pdn);
								// When the response is null, or the JSON lacks "isSuccess" or
								// "value", nothing is shown and the screen stays open.
								if (response != null) {
									try {
										JSONObject j = new JSONObject(response);
										final boolean isSuccess = j.getBoolean("isSuccess");
										final String value = j.getString("value");
										runOnUiThread(new Runnable(){
											@Override
											public void run() {
												// The server's "value" text is shown whether or not
												// the change succeeded. The screen closes only when
												// isSuccess is true.
												ToastUtil.showToast(value);
												if (isSuccess) {
													// The stored password is MD5Util.md5 of the new
													// password, then passed to MD5Util.cryptography
													// together with the plain new password. It is
													// written to the in-memory user first, so
													// setLoginPwd persists the updated user object.
													String password = MD5Util.md5(pdn);
													password = MD5Util.cryptography(password,pdn);
													MyApplication.getInstance().user.upwd = password;
													SharedPreferencesData.setLoginPwd(ChangePasswordActivity.this, MyApplication.getInstance().user);
													finish();
												}
											}
										});
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
	        }
			break;
			
		}

	}

}
