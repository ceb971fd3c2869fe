/*
 * Fetches and updates a user's profile on the server through UTF-8 form POSTs to actions under the
 * NetConfig base address. getUserInfo sends the credentials and returns the body read line by
 * line, decoded with the platform default charset. addUserInfo sends six profile fields, reads the
 * body with EntityUtils as UTF-8, and shuts its client down afterwards. Both methods return ""
 * when the status is not 200 or an exception is thrown.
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
import org.apache.http.util.EntityUtils;

public class UserInfoService {
	/**
	 * Line terminators in the reply are dropped while reading, so a two-line body comes back as
	 * one joined string.
	 */
	public String getUserInfo(String u_userName, String u_passWord) {
		String jsonStr = "";
		HttpPost post;
		try {
			post = NetConfig.httpPost("/getUserInfoListForApp.action");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("u_userName", u_userName));
			params.add(new BasicNameValuePair("u_passWord", u_passWord));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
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
			} else {
				System.out.println("网络连接异常");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	/**
	 * The nickname and department arguments are sent under the keys u_nickName and
	 * u_departMentName. The other four arguments go under their own parameter names.
	 */
	public String addUserInfo(String u_userName,String person_info_improve_nickname,
			String person_info_improve_department,String u_grade,String u_specialty,
			String u_university) {
		String jsonStr = "";
		HttpPost post;
		// Declared outside try so that finally can shut down its connection manager on every path,
		// after the body has already been read into a string.
		HttpClient client = new DefaultHttpClient();
		try {
			post = NetConfig.httpPost("/addUserInfoForApp.action");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("u_userName", u_userName));
			params.add(new BasicNameValuePair("u_nickName", person_info_improve_nickname));
			params.add(new BasicNameValuePair("u_departMentName", person_info_improve_department));
			params.add(new BasicNameValuePair("u_grade", u_grade));
			params.add(new BasicNameValuePair("u_specialty", u_specialty));
			params.add(new BasicNameValuePair("u_university", u_university));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				jsonStr = EntityUtils.toString(response.getEntity(), "UTF-8");//服务器的答复，保存失败时为""
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();//关闭连接
		}
		return jsonStr;
	}
}
