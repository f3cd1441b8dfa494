// Stand-in for the old WeChat SDK's SendAuth: the sign-in request and its answer.
package com.tencent.mm.sdk.openapi;

public class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	/** token holds the one-time code that the OAuth server exchanges for an access token. */
	public static class Resp extends BaseResp {
		public String token;
	}
}
