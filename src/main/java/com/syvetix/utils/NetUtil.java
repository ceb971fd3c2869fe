/*
 * Network-state checks backed by NetworkUtils, plus writers that build a multipart/form-data body
 * on a DataOutputStream. A body is made of the parts from writeStringParams and writeFileParams,
 * each opened by two dashes plus BOUNDARY, followed by paramsEnd, which writes the closing
 * delimiter and flushes. The caller must call them in that order and send the same boundary in its
 * Content-Type header. readString reads a stream to its end as UTF-8.
 */
package com.syvetix.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;

import android.content.Context;

/**
 * 网络判断及multipart/form-data上传工具
 */
public class NetUtil {
	// 与请求头 Content-Type: multipart/form-data; boundary=--my_boundary-- 一致
	private static final String BOUNDARY = "--my_boundary--";
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";

	// 是否有网络（wifi或流量）
	public static boolean isNetworkConnected(Context context) {
		return NetworkUtils.getNetworkState(context) != NetworkUtils.NONE;
	}

	// 是否为wifi网络
	public static boolean isWifiConnected(Context context) {
		return NetworkUtils.getNetworkState(context) == NetworkUtils.WIFI;
	}

	// 写入普通文本参数
	public static void writeStringParams(Map<String, String> params, DataOutputStream ds) throws IOException {
		for (Map.Entry<String, String> entry : params.entrySet()) {
			write(ds, PREFIX + BOUNDARY + LINE_END);
			write(ds, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
			write(ds, "Content-Type: text/plain; charset=UTF-8" + LINE_END);
			write(ds, LINE_END);
			// A null value is sent as an empty part rather than the text "null".
			write(ds, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
		}
	}

	// 写入文件参数
	public static void writeFileParams(Map<String, File> params, DataOutputStream ds) throws IOException {
		for (Map.Entry<String, File> entry : params.entrySet()) {
			File file = entry.getValue();
			// The guess is made from the file name's extension; unknown extensions fall back to
			// the generic binary type.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			if (type == null) {
				type = "application/octet-stream";
			}
			write(ds, PREFIX + BOUNDARY + LINE_END);
			write(ds, "Content-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName() + "\"" + LINE_END);
			write(ds, "Content-Type: " + type + LINE_END);
			write(ds, LINE_END);
			// The file is copied in 4 KB chunks, so it never sits in memory whole, and the stream
			// is closed even if a read fails.
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					ds.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// Each part's content must end with CRLF before the next delimiter line.
			write(ds, LINE_END);
		}
	}

	// 写入结束标记
	public static void paramsEnd(DataOutputStream ds) throws IOException {
		// Example: the closing line is ----my_boundary---- plus CRLF, which is the delimiter with
		// two trailing dashes.
		write(ds, PREFIX + BOUNDARY + PREFIX + LINE_END);
		ds.flush();
	}

	// 读取返回的全部文本（UTF-8）
	public static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		// Bytes are collected first and decoded once, so multi-byte characters split across reads
		// stay intact.
		return new String(bos.toByteArray(), "UTF-8");
	}

	private static void write(DataOutputStream ds, String s) throws IOException {
		ds.write(s.getBytes("UTF-8"));
	}
}
