/*
 * Stores bytes in files under a named cache directory, on external storage when mounted and
 * otherwise in the app's internal cache directory, and reads them back as bitmaps or UTF-8 text
 * while young enough. Each key maps to a file named cache_ plus the hex MD5 of the key. Without a
 * directory the cache is unavailable: reads return null and writes do nothing.
 */
package com.calvinor.android.common.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.calvinor.android.common.utils.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 文件缓存
 * 
 */
public final class FileCache {
	/** 缓存路径 **/
	String cachePath;
	
	/** 缓存名称 **/
	private String cacheName;

	/** 是否可用 **/
	private boolean available;

	/**
	 * 创建文件缓存
	 * 
	 * @param context
	 * @param cacheName
	 */
	public FileCache(Context context, String cacheName) {
		this.cacheName = cacheName;
		this.initCacheDir(context);
	}

	/**
	 * 初始化缓存目录
	 * 
	 * @param context
	 * @return
	 */
	private boolean initCacheDir(Context context) {
		context = context.getApplicationContext();
		String basicCachePath;
		String state = Environment.getExternalStorageState();
		// 存储卡可用
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// The external path is the storage root plus /Android/data/, the package name and
			// /cache; the cache name is appended below.
			File externalStorage = Environment.getExternalStorageDirectory();
			basicCachePath = externalStorage.getAbsolutePath()
					+ "/Android/data/" + context.getPackageName() + "/cache";
		}
		// 存储卡不可用，采用应用缓存目录
		else {
			File basicCacheFile = context.getCacheDir();
			if (null == basicCacheFile) {
				// Without any cache directory the cache stays unavailable and cachePath stays
				// unset.
				return (this.available = false);
			}
			basicCachePath = basicCacheFile.getAbsolutePath();
		}
		this.cachePath = basicCachePath + "/" + this.cacheName;
		File cacheRootFile = new File(cachePath);
		// 创建缓存名目录
		if (cacheRootFile.mkdirs()) {
			File nomediaFile = new File(cachePath, ".nomedia");
			try {
				nomediaFile.createNewFile();
			} catch (IOException e) {
			}
		}
		// Availability depends on whether the directory exists afterwards, so a pre-existing one
		// also counts.
		this.available = cacheRootFile.exists();
		if (this.available) {
			new Thread(new Runnable() {
				@Override
				public void run() {
				}
			}).start();
		}
		return this.available;
	}

	/**
	 * 取得缓存文件
	 * 
	 * @param key
	 * @return
	 */
	private File fileForKey(String key) {

		if (!available) {
			return null;
		}
		File file = null;
		try {
			StringBuilder keyBuilder = new StringBuilder();
			keyBuilder.append("cache_");
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.reset();
			digester.update(key.getBytes("UTF-8"));
			byte[] digest = digester.digest();
			// Signum 1 keeps the digest positive; toString drops leading zeros and the pad only
			// evens the length, so names vary in length but stay distinct per digest.
			BigInteger bi = new BigInteger(1, digest);
			String hash = bi.toString(16);
			if (0 != hash.length() % 2) {
				hash = "0" + hash;
			}
			keyBuilder.append(hash);
			key = keyBuilder.toString();
		} catch (Exception e) {
			// A null key throws inside the try and yields null, so reads with a null key return
			// null.
			return null;
		}

		file = new File(cachePath + "/" + key);

		return file;
	}

	/**
	 * 根据Key取得缓存文件内的图片数据，只有当前时间缓存时间小于maxAge
	 * 
	 * @param key
	 * @param maxAge
	 * @return
	 */
	public synchronized Bitmap getBitmap(String key, long maxAge) {
		File cacheFile = this.fileForKey(key);
		if (cacheFile != null && cacheFile.exists()) {
			long lastModifiedTime = cacheFile.lastModified();
			long cacheAge = System.currentTimeMillis() - lastModifiedTime;
			// Files at or past maxAge are deleted on read: with maxAge 60000, a file last written
			// 60 seconds ago is removed and null returned.
			if (cacheAge < maxAge) {
				return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
			}
			cacheFile.delete();
		}
		return null;
	}

	/**
	 * 根据Key删除缓存文件
	 * 
	 * @param key
	 */
	public void remove(String key) {
		if (!available || key == null) {
			return;
		}

		File cacheFile = this.fileForKey(key);
		if (cacheFile != null) {
			try {
				cacheFile.delete();
			} catch (Exception e) {
			}
		}
	}

	public synchronized void putBytes(String key, byte[] data) {
		if (!available || data == null) {
			return;
		}
		File file = this.fileForKey(key);

		try {
			// Writing replaces any earlier contents, which resets the file's modification time and
			// thus its age.
			file.createNewFile();
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bos.write(data);
			bos.close();
		} catch (Exception e) {
		}
	}

	public synchronized String getString(String key, long maxAge) {
		String text = null;

		File file = this.fileForKey(key);
		if (file != null && file.exists()) {
			long lastModifiedTime = file.lastModified();
			long cacheAge = System.currentTimeMillis() - lastModifiedTime;
			if (cacheAge < maxAge) {
				FileInputStream is = null;
				try {
					is = new FileInputStream(file);
					text = StreamUtils.readString(is, "utf-8");
				} catch (Exception e1) {
				} finally {
					StreamUtils.closeQuietly(is);
				}
			} else {
				file.delete();
			}
		}
		return text;
	}
}
