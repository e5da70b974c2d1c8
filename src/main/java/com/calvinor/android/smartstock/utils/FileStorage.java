/*
 * Resolves the app's storage folder and reads whole files from it as text.
 */
package com.calvinor.android.smartstock.utils;

import android.content.Context;

import com.calvinor.android.common.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The folder that exports are written to and imports are read from.
 */
public final class FileStorage {

	/**
	 * The application's folder on external storage, or its internal files folder when no external
	 * storage is mounted.
	 */
	public static File getStorageDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// Creates the folder and any parents when missing; an existing folder is left alone.
		dir.mkdirs();
		return dir;
	}

	/**
	 * @return the whole file as UTF-8 text
	 */
	public static String readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return StreamUtils.readString(in, "UTF-8");
		} finally {
			// Runs after both success and failure, so a failed read still releases the file.
			StreamUtils.closeQuietly(in);
		}
	}

	private FileStorage() {
	}
}
