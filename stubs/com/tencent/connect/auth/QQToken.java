// Stand-in for the QQ SDK's QQToken: the session's token, expiry and openid.
package com.tencent.connect.auth;

public class QQToken {
	private String accessToken;
	private String openId;
	private long expireTime;

	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
		expireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expireTime;
	}
}
