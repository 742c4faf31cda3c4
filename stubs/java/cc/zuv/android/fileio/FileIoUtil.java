/*
 * Stand-in for the cc.zuv Android file library, which no registry serves: the one member the
 * app calls, written from its callers.
 */
package cc.zuv.android.fileio;

import java.io.File;

public class FileIoUtil {

	/** Makes the folder and its parents; true when it exists afterwards. */
	public static boolean makeFolder(String path) {
		File folder = new File(path);
		return folder.isDirectory() || folder.mkdirs();
	}
}
