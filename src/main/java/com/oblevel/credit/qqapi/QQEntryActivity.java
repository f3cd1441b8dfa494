/*
 * Runs a QQ SDK login, fetches the user's QQ profile, then logs into the app's backend with the QQ
 * token. onCreate shows the progress layout and starts the SDK login when the session is not
 * valid. loginListener hands the result JSON to initOpenidAndToken, which sets token and openid on
 * the SDK client and requests user info. That callback saves the nickname and avatar URL, then
 * posts message 1 to mHandler. sendtoLogin then calls the backend on a worker thread and opens
 * MainActivity or LoginActivity depending on the result. Cancelling at either SDK step finishes
 * the activity.
 */
package com.oblevel.credit.qqapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.oblevel.credit.R;
import com.oblevel.credit.controler.activity.LoginActivity;
import com.oblevel.credit.controler.activity.MainActivity;
import com.oblevel.credit.controler.base.BaseActivity;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.utils.SharedPreferencesData;
import com.oblevel.credit.credit.utils.Util;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQEntryActivity extends BaseActivity {

    public QQAuth mQQAuth;
    public static String mAppid = "YOUR_QQ_APP_ID";
    /**
     * Static and replaced on every onCreate; initOpenidAndToken reads the token back from this
     * client.
     */
    public static Tencent mTencent;
    private String token;
    private String openId;
    private UserInfo mInfo;
    private DoNetAPIManager dc;
    private View login_layout_login;
    private View login_layout_logining;
    private String device_id;
    private Bitmap defBitmap;
    private String nickname;
    private String head_portrait;
    private String gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginqq);
        login_layout_login = findViewById(R.id.login_layout_loginqq);
        login_layout_logining = findViewById(R.id.login_layout_loginingqq);
        // Hides the login layout and shows the logging-in layout while the SDK login and backend
        // call run.
        login_layout_login.setVisibility(View.GONE);
        login_layout_logining.setVisibility(View.VISIBLE);

        dc = DoNetAPIManager.getInstance();
        // The device id loaded here is sent to the backend in sendtoLogin.
        device_id = SharedPreferencesData.loadDeviceId();

        mTencent = Tencent.createInstance(mAppid, this);
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", loginListener);
            Log.d("SDKQQAgentPref", "FirstLaunch_SDK:"
                    + SystemClock.elapsedRealtime());
        }
    }

    /**
     * Closes the screen on cancel or error, instead of only dismissing the dialog, and sends a
     * successful auth result on to initOpenidAndToken.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        public void onCancel() {
            finish();
        }

        @Override
        public void onError(UiError e) {
            finish();
        }

        @Override
        protected void doComplete(JSONObject values) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:"
                    + SystemClock.elapsedRealtime());
            initOpenidAndToken(values);
        }
    };

    /**
     * onComplete rejects a null or empty JSON response with a failure dialog and passes anything
     * else to doComplete, which subclasses override; error and cancel only dismiss the shared
     * dialog.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                Util.showResultDialog(QQEntryActivity.this, "返回为空", "登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Util.showResultDialog(QQEntryActivity.this, "返回为空", "登录失败");
                return;
            }
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            Util.dismissDialog();
        }

        @Override
        public void onCancel() {
            Util.dismissDialog();
        }

    }

    /**
     * Created on the main thread as a field, so sendtoLogin starts from the main thread when
     * message 1 arrives; other message codes are ignored.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(final android.os.Message msg) {
            if (msg.what == 1) {
                sendtoLogin();
            }
        }
    };

    /**
     * The backend login runs on a new thread, and each outcome posts back with runOnUiThread
     * because toasts and starting activities need the UI thread.
     */
    private void sendtoLogin() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Sends the token, openid, device id, nickname and the fixed provider "qq";
                // nickname stays null if the profile had none.
                boolean state = dc.loginQQ(token, openId, device_id, nickname, "qq");
                if (state) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(QQEntryActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(QQEntryActivity.this, MainActivity.class);
                            intent.putExtra("loginType", 2);
                            startActivity(intent);
                            finish();
                            // Also finishes the login screen through its static currentActivity
                            // field, so only MainActivity remains open.
                            LoginActivity.currentActivity.finish();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(QQEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(QQEntryActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Reads access_token, expires_in and openid, and sets them on the SDK client only when all
     * three are non-empty. A missing key throws, the exception is swallowed, and the user-info
     * request still goes out with whatever token the client already holds.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
        final QQToken qqToken = mTencent.getQQToken();
        mInfo = new UserInfo(getApplicationContext(), qqToken);
        mInfo.getUserInfo(new IUiListener() {

            // Error and cancel close this screen, as the login listener does; an error also
            // tells the user that login failed.
            @Override
            public void onError(UiError arg0) {
                Toast.makeText(QQEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onComplete(Object response) {
                final JSONObject json = (JSONObject) response;

                if (json.has("nickname")) {
                    try {
                        // The trimmed nickname is saved together with login type 1; sendtoLogin
                        // later sends this same value.
                        nickname = json.getString("nickname").toString().trim();
                        SharedPreferencesData.saveLoginType(1);
                        SharedPreferencesData.saveUserNickName(nickname);
                    } catch (JSONException e) {

                    }
                }

                if (json.has("gender")) {
                    try {
                        gender = json.getString("gender");

                    } catch (JSONException e) {

                    }
                }
                // A background thread stores the avatar URL, then posts message 1, so the backend
                // login starts only after the URL has been saved.
                new Thread() {
                    public void run() {
                        if (json.has("figureurl")) {
                            try {
                                // Presence is checked on figureurl, but the value read is
                                // figureurl_qq_2; if that key is absent, the exception is
                                // swallowed and the message is still sent.
                                head_portrait = json.getString("figureurl_qq_2");
                                SharedPreferencesData.saveHeardBitmapUrl(head_portrait);
                            } catch (JSONException e) {

                            }
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                }.start();

            }

            @Override
            public void onCancel() {
                finish();
            }
        });

    }


}
