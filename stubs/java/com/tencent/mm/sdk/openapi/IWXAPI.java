/*
 * Stand-in for the WeChat open SDK, which no registry serves: the client the app talks to
 * WeChat through, with the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** The API level of the installed WeChat client, or 0 when none is installed. */
	int getWXAppSupportAPI();

	/** Passes a request or response that WeChat put in the intent to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);
}
