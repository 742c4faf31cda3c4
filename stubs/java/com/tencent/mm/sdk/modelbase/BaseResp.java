/*
 * Stand-in for the WeChat open SDK, which no registry serves: the base of every response WeChat
 * hands back, with the result codes the app's handlers switch on.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
