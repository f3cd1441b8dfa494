/*
 * Runs a WeChat OAuth login and handles WeChat's callbacks. When launched with the isTrue extra,
 * it sends an authorization request to WeChat and finishes. WeChat's reply arrives through
 * api.handleIntent in onResp, which acts only while the stored WXshare flag is set, and clears
 * that flag first. On success a background thread exchanges the code for an access token, fetches
 * the profile through DoNetAPIManager, saves it and calls loginWX. The UI thread then opens
 * MainActivity or returns to LoginActivity. onCreate must fill api, self, device_id and the two
 * layout views before onResp's runnables use them.
 */
package com.oblevel.credit.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import com.oblevel.credit.R;
import com.oblevel.credit.controler.activity.LoginActivity;
import com.oblevel.credit.controler.activity.MainActivity;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.utils.SharedPreferencesData;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
    public String refreshToken = null;

    public Date experiesDate = new Date();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Setup and intent handling happen only while the stored WXshare flag is true; otherwise
        // onCreate does nothing beyond the superclass call.
        if (SharedPreferencesData.loadWXshare()) {
            setContentView(R.layout.activity_loginwx);
            login_layout_loginwx = findViewById(R.id.login_layout_loginwx);
            login_layout_loginingwx = findViewById(R.id.login_layout_loginingwx);
            // Read here so the background login thread can pass it to loginWX.
            device_id = SharedPreferencesData.loadDeviceId();
            // 注册AppID

            api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

            // Lets the anonymous Runnables below use this activity as the Context for toasts and
            // intents.
            self = this;
            // 添加的数据处理
            processExtraData();

            // isTrue marks the start of a login: send the request, then close.
            if (isTrue) {
                // 将app的id注册到微信
                api.registerApp("YOUR_WX_APP_ID");
                // If WeChat is not installed, no request is sent, but the activity still finishes.
                if (api.isWXAppInstalled()) {
                    System.out.println("wexin is installed.");
                    // 发送微信授权请求
                    SendAuth.Req req = new SendAuth.Req();
                    // This scope is needed for the user-info call in onResp, which reads nickname
                    // and headimgurl.
                    req.scope = "snsapi_userinfo";
                    req.state = "node";
                    api.sendReq(req);
                }
                // finish() only schedules closing, so handleIntent below still runs for this
                // launch's intent.
                finish();
            }

            // 微信api和回调函数
            api.handleIntent(getIntent(), this);

        }
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    public void onGetMessageFromWXReq(WXMediaMessage msg)
    {
        // Brings this app's launcher activity to the front.
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // 将该app拉起
        startActivity(iLaunchMyself);
    }

    // 显示微信传来的消息内容
    public void onShowMessageFromWXReq(WXMediaMessage msg)
    {
        // Only WXAppExtendObject payloads are shown; any other message, or null, is ignored.
        if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject)msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so processExtraData and handleIntent read the new one, not
        // the intent from creation.
        setIntent(intent);
        // 数据处理
        processExtraData();
        api.handleIntent(getIntent(), this);
    }

    /**
     * Sets isTrue, defaulting to false. Precondition: the intent carries an extras Bundle, because
     * getExtras() is dereferenced directly.
     */
    private void processExtraData()
    {
        // 获取请求Intent实例
        Intent intent = getIntent();
        // 获得数据
        isTrue = intent.getExtras().getBoolean("isTrue", false);

    }

    private WXEntryActivity self;

    // 获得device_id
    private String device_id;

    // 微信API接口
    private IWXAPI api;

    // 微信发送的请求，这里不处理
    @Override
    public void onReq(BaseReq req)
    {
    }

    private DoNetAPIManager dc;

    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    private boolean isTrue = false;

    /**
     * These two views are swapped when the token exchange starts: this one is hidden and the
     * "logging in" view is shown.
     */
    private View login_layout_loginwx; // 未登录

    private View login_layout_loginingwx;// 登录中

    // 登录失败：提示并回到登录界面
    private Runnable loginFailed = new Runnable() {
        @Override
        public void run()
        {
            Toast.makeText(self, "登录失败", Toast.LENGTH_SHORT).show();
            Intent loginIntent = new Intent(self, LoginActivity.class);
            startActivity(loginIntent);
            finish();
            // Relies on LoginActivity.currentActivity being set, i.e. the login screen was opened
            // earlier.
            LoginActivity.currentActivity.finish(); // 关闭之前的登录界面
        };
    };

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp)
    {
        // The flag is read and cleared before anything else, so a repeated callback finds it false
        // and does nothing. Later launches skip setup in onCreate until the flag is set again.
        if (SharedPreferencesData.loadWXshare()) { // 防止回调两次
            SharedPreferencesData.saveWXshare(false);
            // getClass() is compared exactly, so only SendAuth.Resp itself matches, not
            // subclasses.
            if (resp.errCode == 0 && resp.getClass() == SendAuth.Resp.class) {// 成功回调
                // Network calls run off the UI thread; every view change is posted back through
                // runOnUiThread.
                new Thread(new Runnable() {
                    public Date experiesDate = new Date();

                    @Override
                    public void run()
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                login_layout_loginwx.setVisibility(View.GONE);
                                login_layout_loginingwx.setVisibility(View.VISIBLE); // 登录中
                            }
                        });
                        SendAuth.Resp authResp = (SendAuth.Resp)resp;
                        // The token field holds the authorization code, which is sent as the code
                        // parameter of the token URL.
                        String code = authResp.token;
                        System.out.println(authResp.token);
                        // 微信登陆
                        String str_url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
                                + code + "&grant_type=authorization_code";
                        try {
                            // Removes CR and LF so the URL stays on a single line.
                            str_url = str_url.replaceAll("\r|\n", "");
                            URL url = new URL(str_url);
                            URLConnection conn = url.openConnection();
                            conn.connect();
                            InputStream response = conn.getInputStream();
                            String result_str = IOUtils.toString(response, "UTF-8");
                            response.close();

                            JSONObject jsonObj = new JSONObject(result_str);
                            // WeChat error replies contain errcode; its absence is taken as
                            // success.
                            if (!jsonObj.has("errcode")) {
                                String accessToken = jsonObj.getString("access_token");
                                String openId = jsonObj.getString("openid");
                                int seconds = jsonObj.getInt("expires_in");
                                // token过期的时间
                                experiesDate.setTime(System.currentTimeMillis() + seconds * 1000);

                                // 获取userinfo
                                dc = DoNetAPIManager.getInstance();
                                // Returns JSON text. A missing nickname or headimgurl throws
                                // JSONException, which the catch below turns into loginFailed.
                                String userinfo = dc.getWXuserinfo(accessToken, openId);
                                JSONObject json = new JSONObject(userinfo);
                                String nickname = json.getString("nickname").toString().trim();
                                String head_portrait = json.getString("headimgurl");

                                // 保存信息
                                SharedPreferencesData.saveLoginType(2);
                                SharedPreferencesData.saveUserNickName(nickname);
                                SharedPreferencesData.saveHeardBitmapUrl(head_portrait);
                                if (dc.loginWX(accessToken, openId, device_id, nickname, "weixin")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(self, "登录成功", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(self, MainActivity.class); // 登录界面转到首页
                                            // Passes login type 3 to MainActivity, while
                                            // saveLoginType above stored 2.
                                            intent.putExtra("loginType", 3);
                                            startActivity(intent);
                                            finish();
                                            LoginActivity.currentActivity.finish(); // 登录完成把登录之前的界面关闭
                                        };
                                    });
                                }
                                else {
                                    runOnUiThread(loginFailed);
                                }
                            }
                            else {
                                runOnUiThread(loginFailed); // 授权码无效
                            }

                        } catch (Exception e) { // 网络异常或返回数据有误
                            // Any exception in the exchange, such as network, JSON or a bad URL,
                            // leads to loginFailed.
                            e.printStackTrace();
                            runOnUiThread(loginFailed);
                        }
                    }
                }).start();

            }
            else if (resp.errCode == -2 && resp.getClass() == SendAuth.Resp.class) {
                // Cancel (-2) returns to the login screen without the failure toast.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run()
                    {// 用户取消
                        Intent loginIntent = new Intent(self, LoginActivity.class);
                        startActivity(loginIntent);
                        finish();
                        LoginActivity.currentActivity.finish(); // 关闭之前的登录界面
                    }
                });
            }
            else if (resp.errCode == -4) {
                // -4 is checked without the class test. Any other code only clears the flag and
                // does nothing else.
                runOnUiThread(loginFailed);
            }
        }
    }
}
