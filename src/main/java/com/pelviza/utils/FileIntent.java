/*
 * Builds an Intent that hands an apk file to the system installer; FLAG_ACTIVITY_NEW_TASK lets it
 * start from a context that is not an activity.
 */
package com.pelviza.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 打开文件的 Intent
 */
public class FileIntent {

	/** 安装 apk */
	public static Intent getInstallIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		return intent;
	}
}
