/*
 * Reads the app's own PackageInfo and returns its version code or name. It falls back to 0 or an
 * empty string when the lookup fails or the name is unset.
 */
package com.syvetix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 获取当前应用的版本号和版本名
 */
public class VersionNumber {

	public static int getVersionCode(Context context) {
		PackageInfo info = getInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getInfo(context);
		return (info == null || info.versionName == null) ? "" : info.versionName;
	}

	private static PackageInfo getInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
