/*
 * Apache HttpClient redirect handler that reports no response as a redirect, so 3xx responses
 * reach the caller unfollowed.
 */
package com.pelviza.utils;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

public class RedirectHandler extends DefaultRedirectHandler {
	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		return false;// 不自动跟随重定向
	}
}
