// Stand-in for the old WeChat SDK's WXAPIFactory: WeChat signs in this device's local account through the OAuth stand-in.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class WXAPIFactory {
	private static final String EXTRA_ERRCODE = "wxresp_errcode";
	private static final String EXTRA_TOKEN = "wxresp_token";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context.getApplicationContext(), appId);
	}

	private static class WXApi implements IWXAPI {
		private Context context;
		private String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		/**
		 * A sign-in request gets a one-time code for the local account (the device's ANDROID_ID)
		 * on a worker thread, then the app's wxapi.WXEntryActivity is started with the answer:
		 * errCode 0 and the code, or -4 when no code came.
		 */
		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof SendAuth.Req)) {
				return false;
			}
			final SendAuth.Req authReq = (SendAuth.Req) req;
			new Thread(new Runnable() {
				@Override
				public void run() {
					String code = null;
					try {
						String account = Settings.Secure.getString(context.getContentResolver(),
								Settings.Secure.ANDROID_ID);
						URL url = new URL("https://api.weixin.qq.com/sns/stub/authorize?appid="
								+ URLEncoder.encode(appId, "UTF-8")
								+ "&account=" + URLEncoder.encode(String.valueOf(account), "UTF-8")
								+ "&state=" + URLEncoder.encode(String.valueOf(authReq.state), "UTF-8"));
						InputStream in = url.openStream();
						code = new JSONObject(IOUtils.toString(in, "UTF-8")).getString("code");
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					final Intent intent = new Intent();
					intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(EXTRA_ERRCODE, code != null ? 0 : -4);
					intent.putExtra(EXTRA_TOKEN, code);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							context.startActivity(intent);
						}
					});
				}
			}).start();
			return true;
		}

		/** Hands a sign-in answer found in the intent to onResp; other intents are left alone. */
		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -4);
			resp.token = intent.getStringExtra(EXTRA_TOKEN);
			handler.onResp(resp);
			return true;
		}
	}
}
