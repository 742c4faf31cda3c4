/*
 * Callbacks reporting a file task's length, progress, and either the resulting File or an error
 * message.
 */
package com.pelviza.utils;

import java.io.File;

public interface SmartFileCallback {
	void onSuccess(File file);

	void onFailure(String error);

	void onProgress(long progress);

	void onLength(long length);
}
