/*
 * Small key-value store that keeps each string in its own file under the ACache subfolder of the
 * app cache dir. get builds a new instance on each call, but all instances share the static LOCK,
 * so puts and reads from any thread take turns on one monitor. Keys are URL-encoded into file
 * names. A missing file reads as null, and a failed write is only printed.
 */
package com.syvetix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.content.Context;

/**
 * 简单的键值缓存：每个键一个文件，保存在应用缓存目录的ACache子目录下
 */
public class ACache {
	private static final Object LOCK = new Object();	//各线程共用的读写锁
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	// 保存字符串
	public void put(String key, String value) {
		synchronized (LOCK) {
			// Makes the folder on first use; once it exists, nothing happens.
			cacheDir.mkdirs();
			FileOutputStream out = null;
			try {
				// Opening without append replaces any earlier value for the key.
				out = new FileOutputStream(keyFile(key));
				out.write(value.getBytes("UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close(out);
			}
		}
	}

	// 读取字符串，没有保存过则返回null
	public String getAsString(String key) {
		synchronized (LOCK) {
			File file = keyFile(key);
			if (!file.exists()) {
				return null;
			}
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				return NetUtil.readString(in);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				close(in);
			}
		}
	}

	// 键名编码后作为文件名，避免特殊字符
	private File keyFile(String key) {
		try {
			// Example: the key ChapterDownload?chap_id=1007 becomes the file
			// ChapterDownload%3Fchap_id%3D1007.
			return new File(cacheDir, URLEncoder.encode(key, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Java requires every runtime to support UTF-8, so this is not expected to run.
			throw new RuntimeException(e);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
