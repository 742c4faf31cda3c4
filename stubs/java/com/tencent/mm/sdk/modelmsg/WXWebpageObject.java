/*
 * Stand-in for the WeChat open SDK, which no registry serves: a web page link shared in a
 * message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
