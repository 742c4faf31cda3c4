/*
 * Stand-in for the WeChat open SDK, which no registry serves: the API level from which the
 * WeChat client can share to the timeline, as SharedUtil compares it.
 */
package com.tencent.mm.sdk.constants;

public final class Build {

	public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private Build() {
	}
}
