/*
 * Stand-in for the WeChat open SDK, which no registry serves: a WeChat client that is installed,
 * supports the timeline and takes every request. Each request sent is added to SENT, in order,
 * so a test can read what the app sent (and clear it between tests).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class StubWXAPI implements IWXAPI {

	/** Every request sent through any client, oldest first. */
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public boolean isWXAppSupportAPI() {
		return true;
	}

	@Override
	public int getWXAppSupportAPI() {
		return Build.TIMELINE_SUPPORTED_VERSION;
	}

	/** No WeChat app sends intents here, so there is never anything to pass on. */
	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		return false;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		// Only records the request, unlike the WeChat SDK, which hands it to the WeChat app.
		SENT.add(req);
		return true;
	}
}
