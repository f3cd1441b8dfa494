// Stand-in for the QQ SDK's Tencent: signs in this device's local account, as no QQ server exists here.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.connect.auth.QQToken;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONObject;

public class Tencent {
	private QQToken qqToken = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return qqToken.isSessionValid();
	}

	/**
	 * Answers on the UI thread with a new token for the local account, whose openid is the
	 * upper-case MD5 of "qq:" and the device's ANDROID_ID.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject json = new JSONObject();
		try {
			String androidId = Settings.Secure.getString(activity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			byte[] md5 = MessageDigest.getInstance("MD5").digest(("qq:" + androidId).getBytes("UTF-8"));
			json.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			json.put("expires_in", 7776000);
			json.put("openid", String.format("%032X", new BigInteger(1, md5)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(json);
			}
		});
		return 0;
	}

	public void setAccessToken(String token, String expiresIn) {
		qqToken.setAccessToken(token, expiresIn);
	}

	public void setOpenId(String openId) {
		qqToken.setOpenId(openId);
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	public void logout(Context context) {
		qqToken.setAccessToken(null, "0");
		qqToken.setOpenId(null);
	}
}
