// Stand-in for the old WeChat SDK's BaseResp: WeChat's answer, 0 on success.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public int errCode;
}
