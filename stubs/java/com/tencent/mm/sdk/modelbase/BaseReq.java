/*
 * Stand-in for the WeChat open SDK, which no registry serves: the base of every request the app
 * sends to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** Set by the sender so a later response can be matched with its request. */
	public String transaction;
}
