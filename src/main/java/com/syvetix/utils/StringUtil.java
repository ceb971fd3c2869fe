package com.syvetix.utils;

/**
 * 数组拼接组合类
 *
 */
public class StringUtil {

	// @param arr
	// 要拼接的数组
	// @return String 返回String 字符相连之间用,隔开
	public static String intArrayToString(int[] arr) {
		String str = "";
		for (int i = 0; i < arr.length; i++) {
			str += "," + arr[i];
		}
		return str.equals("") ? str : str.substring(1);
	}

	// @param str
	// 要拆分的String 字符串
	// @return int[] 返回 全部为int 类型的
	public static int[] stringToIntArray(String str) {
		if (str.equals("")) {
			return new int[0];
		}
		int[] arr = new int[str.split(",").length];
		String[] ss = str.split(",");

		for (int i = 0; i < arr.length; i++) {
			arr[i] = Integer.parseInt(ss[i]);
		}
		return arr;
	}

	// @param arr
	// 要拼接的数组
	// @return String 返回String 字符相连之间用,隔开
	public static String stringArrayToString(String[] arr) {
		String str = "";
		for (int i = 0; i < arr.length; i++) {
			str += "," + arr[i];
		}
		return str.equals("") ? str : str.substring(1);
	}

	// @param str
	// 要拆分的String 字符串
	// @return String[] 返回 全部为String 类型的
	public static String[] stringToStringArray(String str) {
		return str.split(",");
	}
}
