/*
 * Stand-in for the WeChat open SDK, which no registry serves: a shared message, holding its
 * title, description and the object it shares.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** What a message can share; the app only shares web pages. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
