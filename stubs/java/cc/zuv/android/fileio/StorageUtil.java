/*
 * Stand-in for the cc.zuv Android file library, which no registry serves: the one member the
 * app calls, written from its callers.
 */
package cc.zuv.android.fileio;

import android.os.Environment;

public class StorageUtil {

	/** The root of the storage the app may write to. */
	public static String getAvaRoot() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
