/*
 * Byte stream helpers that read, copy and close streams, never closing a stream unless asked.
 */
package com.calvinor.android.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class StreamUtils {

	private StreamUtils() {
	}

	/**
	 * Reads the stream to its end and decodes it with charset. The stream is not closed.
	 */
	public static String readString(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		// A charset name Java does not know throws UnsupportedEncodingException, which is an
		// IOException.
		return out.toString(charset);
	}

	/**
	 * Copies everything from in to out. Neither stream is closed.
	 * 
	 * @return the number of bytes copied
	 */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		long count = 0;
		int n;
		// read returns -1 only at the end of the stream; every other count, even a short one, is
		// written out.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			// A long counter keeps counting beyond Integer.MAX_VALUE bytes.
			count += n;
		}
		return count;
	}

	/**
	 * Closes c, ignoring null and any IOException.
	 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				// A failing close is swallowed, so cleanup code never throws.
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
