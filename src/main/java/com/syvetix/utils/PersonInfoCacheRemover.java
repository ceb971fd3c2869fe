/*
 * Empties each directory listed by PersonInfoGetCacheSize.cacheDirs, so clearing and measuring
 * cover the same places.
 */
package com.syvetix.utils;

import java.io.File;

import android.content.Context;

/**
 * 清除应用缓存（与PersonInfoGetCacheSize统计的目录相同）
 */
public class PersonInfoCacheRemover {

	public static void cleanApplicationData(Context context) {
		for (File dir : PersonInfoGetCacheSize.cacheDirs(context)) {
			deleteContents(dir);
		}
	}

	// 删除目录下的所有内容，保留目录本身
	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Children go first because File.delete fails on a directory that is not empty.
			if (f.isDirectory()) {
				deleteContents(f);
			}
			f.delete();
		}
	}
}
