/*
 * Wraps three registration calls to the server: requesting a check code for a username, submitting
 * a registration, and looking up universities by a search term. Each method builds its own
 * DefaultHttpClient and posts a UTF-8 form to an action path appended to the NetConfig base
 * address. It reads the body line by line into one string and shuts the client's connection
 * manager down in finally. No state is shared between calls, and each of the three returns "" when
 * the status is not 200 or an exception is thrown.
 */
package com.syvetix.services;

import com.syvetix.utils.NetConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RegistService {
//	验证码
	public String getCheckCode(String u_userName) {
		String jsonStr = "";
		HttpPost post;
		// The client is created before try so that finally can reach it. The shutdown runs on
		// every path, including after the early return, by which time the body is already a
		// string.
		HttpClient client = new DefaultHttpClient();
		try {
			post = NetConfig.httpPost("/createCheckCodeForApp.action");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("u_userName", u_userName));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			// A non-200 response skips the body, prints a message and falls through to return "".
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream mInputStream = entity.getContent();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						mInputStream));
				String str = "";
				String line;
				// readLine drops line terminators, so a body split over the lines "[1," and "2]"
				// is returned as "[1,2]".
				while ((line = rd.readLine()) != null) {
					str += line;
				}
				jsonStr = str;
				// The body is also printed to standard output before it is returned.
				System.out.println(jsonStr);
				mInputStream.close();
				return jsonStr;
			}else{
				System.out.println("网络连接异常");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();//关闭连接
		}
		return jsonStr;
	}
//注册
	public String regist(String u_userName, String u_passWord, String verification_code,String regist_university) {
		String jsonStr = "";
		HttpPost post;
		HttpClient client = new DefaultHttpClient();
		try {
			post = NetConfig.httpPost("/registerUserInfoForApp.action");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("u_userName", u_userName));
			params.add(new BasicNameValuePair("u_passWord", u_passWord));
			params.add(new BasicNameValuePair("verification_code", verification_code));
			params.add(new BasicNameValuePair("regist_university",regist_university));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream mInputStream = entity.getContent();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						mInputStream));
				String str = "";
				String line;
				while ((line = rd.readLine()) != null) {
					str += line;
				}
				jsonStr = str;
				mInputStream.close();
				return jsonStr;
			}else{
				System.out.println("网络连接异常");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();//关闭连接
		}
		return jsonStr;
	}
	
	/**
	 * The search text goes out under the form key "term" rather than under its parameter name. The
	 * reply body is returned as read, or "" on failure.
	 */
	public String getUniversity(String regist_university) {
		String jsonStr = "";
		HttpPost post;
		HttpClient client = new DefaultHttpClient();
		try {
			post = NetConfig.httpPost("/getUnivsForApp.action");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("term", regist_university));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream mInputStream = entity.getContent();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						mInputStream));
				String str = "";
				String line;
				while ((line = rd.readLine()) != null) {
					str += line;
				}
				jsonStr = str;
				mInputStream.close();
				return jsonStr;
			}else{
				System.out.println("网络连接异常");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();//关闭连接
		}
		return jsonStr;
	}

}
