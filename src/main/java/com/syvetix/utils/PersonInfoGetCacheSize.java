/*
 * Reports the cache size as text. It sums file lengths under each directory from cacheDirs by
 * recursing through getFolderSize, then formats the byte count with getFormatSize.
 */
package com.syvetix.utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Environment;

/**
 * 计算应用缓存大小（内部缓存目录，以及已挂载时的外部缓存目录）
 */
public class PersonInfoGetCacheSize {

	public static String getTotalCacheSize(Context context) throws Exception {
		long size = 0;
		for (File dir : cacheDirs(context)) {
			size += getFolderSize(dir);
		}
		return getFormatSize(size);
	}

	// 统计的缓存目录，清除缓存时删除同样的目录内容
	static List<File> cacheDirs(Context context) {
		List<File> dirs = new ArrayList<File>();
		dirs.add(context.getCacheDir());
		// The external dir is added only when storage is mounted and the call returns a directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.getExternalCacheDir() != null) {
			dirs.add(context.getExternalCacheDir());
		}
		return dirs;
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		// listFiles gives null when a directory can't be read, and such a directory counts as 0.
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	// 格式化大小，如 0.0Byte、12.0KB、1.5MB
	private static String getFormatSize(double size) {
		if (size < 1024) {
			// Below 1024 the double is printed as it is, for example 512.0Byte.
			return size + "Byte";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		int i = -1;
		// Example: 1572864 bytes is divided twice to 1.5 with i at 1, giving 1.5MB. Values past
		// the TB range stop at TB.
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		return new BigDecimal(size).setScale(1, RoundingMode.HALF_UP).toPlainString() + units[i];
	}
}
