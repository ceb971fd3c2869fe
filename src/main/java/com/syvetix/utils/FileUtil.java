/*
 * Two file helpers. saveFile writes a bitmap as JPEG into the app's internal files dir and returns
 * its absolute path, or null on an I/O error. fileIsExists checks whether a path exists.
 */
package com.syvetix.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 文件工具
 */
public class FileUtil {

	// 将图片以JPEG格式保存到应用自己的文件目录，返回文件路径，失败返回null
	public static String saveFile(Context context, String fileName, Bitmap bitmap) {
		File file = new File(context.getFilesDir(), fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// 100 is the highest JPEG quality; an existing file with the same name is overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// 判断文件是否存在
	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}
}
