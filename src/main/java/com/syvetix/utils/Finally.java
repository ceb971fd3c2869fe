/*
 * Holds app-wide constants: several server base addresses, each ending in a slash, and three
 * external-storage paths computed once when the class loads. The course and cache directories both
 * sit under the root path.
 */
package com.syvetix.utils;

import android.os.Environment;

public class Finally {
	public static final String URL = "http://www.courseapp.example/";
	public static final String URL1 = "http://192.168.42.55:8080/syvetix/";
	public static final String URL2 = "http://192.168.0.169:8080/syvetix/";
	public static final String URL4 = "http://192.168.1.103:8080/syvetix/";
	//SD卡上的课程文件目录
	public static final String FILE_PATH = Environment.getExternalStorageDirectory() + "/syvetix/course/";
	//SD卡上的应用根目录
	public static final String FILE_PATH_ROOT = Environment.getExternalStorageDirectory() + "/syvetix/";
	//web缓存路径
	public static final String CACHE_PATH = Environment.getExternalStorageDirectory() + "/syvetix/cache/";
	
}
