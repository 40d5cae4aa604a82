package lu.jalvinor.phone.download;

import android.os.Environment;

import java.io.File;

/**
 * access files in the sdcard cache
 * 
 */
public class FileUtils {
	/**
	 * Hidden root directory on external storage; getPath(String), clearCache and getTotalSpace all
	 * work under it.
	 */
	public static File rootPath = new File(Environment.getExternalStorageDirectory(), ".YunLu");

	/**
	 * get file path under .YunLu root, creating the directories if needed
	 * 
	 * @param path
	 */
	public static String getPath(String path) {
		File rootDir = new File(rootPath.getPath());
		if (rootDir.exists() && !rootDir.isDirectory())
			rootDir.deleteOnExit();
		if (!rootDir.exists())
			rootDir.mkdirs();

		// path may hold separators; mkdirs creates every missing level, and the path is returned
		// whether or not that succeeded.
		File dir = new File(rootDir, path);
		if (dir.exists() && !dir.isDirectory())
			dir.deleteOnExit();
		if (!dir.exists())
			dir.mkdirs();

		return dir.getPath();
	}

	/**
	 * get file path under first parameter, creating the directories if needed
	 * 
	 * @param parentPath
	 * @param path
	 */
	public static String getPath(String parentPath, String path) {
		File rootDir = new File(parentPath);
		if (rootDir.exists() && !rootDir.isDirectory())
			rootDir.deleteOnExit();
		if (!rootDir.exists())
			rootDir.mkdirs();

		File dir = new File(rootDir, path);
		if (dir.exists() && !dir.isDirectory())
			dir.deleteOnExit();
		if (!dir.exists())
			dir.mkdirs();

		return dir.getPath();
	}

	/**
	 * delete the dir of .YunLu
	 */
	public static void clearCache() {
		File pkuDir = new File(rootPath.getPath());
		// Contents go first because File.delete removes only empty directories.
		deleteFile(pkuDir);
		if (!pkuDir.delete())
			pkuDir.deleteOnExit();
	}

	/**
	 * get the size of the .YunLu dir
	 */
	public static long getTotalSpace() {
		File pkuDir = new File(rootPath.getPath());
		return getDirSize(pkuDir);
	}

	/**
	 * delete files recursive
	 * 
	 * @param f
	 */
	public static void deleteFile(File f) {
		if (f.exists()) {
			if (f.isDirectory()) {
				File[] subFiles = f.listFiles();
				// listFiles gives null when the directory cannot be read, and then nothing below
				// it is removed.
				if (subFiles == null)
					return;
				for (File subFile : subFiles) {
					// The subdirectory is emptied first so the delete below can succeed.
					if (subFile.isDirectory())
						deleteFile(subFile);
					if (!subFile.delete())
						subFile.deleteOnExit();
				}
			} else {
				if (!f.delete())
					f.deleteOnExit();
			}
		}
	}

	/**
	 * get file size recursive
	 * 
	 * @param dir
	 */
	private static long getDirSize(File dir) {
		// A missing path or unreadable directory counts as 0; the result is the sum of regular
		// file lengths in bytes.
		long size = 0;

		if (dir.exists()) {
			if (dir.isDirectory()) {
				File[] subFiles = dir.listFiles();
				if (subFiles != null) {
					for (File subFile : subFiles) {
						size += getDirSize(subFile);
					}
				}
			} else {
				size = dir.length();
			}
		}

		return size;
	}

}
