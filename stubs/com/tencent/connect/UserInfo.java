// Stand-in for the QQ SDK's UserInfo: the local account's profile, its avatar on the server replacement's image host.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private QQToken qqToken;

	public UserInfo(Context context, QQToken token) {
		qqToken = token;
	}

	/**
	 * Answers on the UI thread with the nickname, gender and avatar URLs of the signed-in openid.
	 */
	public void getUserInfo(final IUiListener listener) {
		String openId = qqToken.getOpenId();
		String avatar = "http://image.example/avtar/" + openId + "_big.jpg";
		final JSONObject json = new JSONObject();
		try {
			json.put("nickname", "QQ用户" + openId.substring(0, 4));
			json.put("gender", "男");
			json.put("figureurl", avatar);
			json.put("figureurl_qq_2", avatar);
		} catch (JSONException e) {
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(json);
			}
		});
	}
}
