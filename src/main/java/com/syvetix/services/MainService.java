/*
 * Client calls to the course server. The feature methods build form parameters and delegate to the
 * static post. post sends them URL-encoded as UTF-8 to the request NetConfig builds for the action
 * and concatenates the response lines. A non-200 status or an exception leaves it returning an
 * empty string, which callers use as the failure signal. getImageFromUrl downloads and decodes one
 * bitmap and returns null on an empty url, a non-200 status or an error. Every call here blocks on
 * the network.
 */
package com.syvetix.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvetix.utils.NetConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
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

public class MainService {
//	课程列表
	public String getCourse(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		return post("/getCourseForApp.action", params);
	}

//	用户头像的地址，没有头像时为""
	public String getMyPhoto(String u_userName, Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("u_userName", u_userName));
		return post("/getMyPhotoForApp.action", params);
	}

//	情报列表
	public String getIntelligence(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		return post("/getIntelligenceForApp.action", params);
	}

//	网络图片
	public Bitmap getUrlImage(String url, Context context) {
		return getImageFromUrl(url);
	}

	public Bitmap getImageFromUrl(String url) {
		Bitmap bitmap = null;
		if (url == null || url.equals("")) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The 5000 ms limit covers opening the connection; a failed connect throws, lands in
			// the catch and yields null.
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				// decodeStream returns null for data it can't decode, so the caller sees null then
				// as well.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} else {
				System.out.println("网络连接异常");
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	static String post(String action, List<NameValuePair> params) {
		String jsonStr = "";
		HttpPost post;
		try {
			// A fresh client is built per call, so no connection or cookie state carries between
			// requests.
			post = NetConfig.httpPost(action);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream mInputStream = entity.getContent();
				// No charset is named, so the platform default applies, which is UTF-8 on Android.
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						mInputStream));
				String str = "";
				String line;
				// readLine drops the line breaks, so a multi-line body arrives joined into one
				// line. JSON still parses, because breaks between tokens are only whitespace.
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
		} 
		return jsonStr;
	}

}
