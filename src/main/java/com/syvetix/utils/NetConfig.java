/*
 * Loads the server base address once, in a static initializer, from the "url" key of
 * /config.properties on the classpath. It then builds GET and POST requests by appending an action
 * path to that address.
 */
package com.syvetix.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * 设置网络参数
 *
 */
public class NetConfig {
	
	/**
	 * 网络地址
	 */
	private static String url;
	
	static {
		Properties prop = null;
		InputStream in = null;
		try {
			prop = new Properties();
			in = NetConfig.class.getResourceAsStream("/config.properties");
			prop.load(in);
			
			// If loading fails the field stays null, and string concatenation then turns an action
			// "/x" into "null/x".
			url = prop.getProperty("url");
			System.out.println(url);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	private NetConfig(){}
	
	/**
	 * 使用GET方法提交数据
	 * @throws Exception 
	 */
	public static HttpGet httpGet(String action) throws Exception{
		return new HttpGet(url + action);
	}
	
	/**
	 * 使用post方法提交数据
	 * @throws Exception 
	 */
	public static HttpPost httpPost(String action) throws Exception{
		return new HttpPost(new URI(url + action));
	}
}
