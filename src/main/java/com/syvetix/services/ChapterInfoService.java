package com.syvetix.services;

import android.content.Context;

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

public class ChapterInfoService {
//	课程的章节列表
	public String getChapter(String c_id, Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("c_id", c_id));
		return post("/getChapterForApp.action", params);
	}

//	章节的课程资料
	public String getChapterDownload(String chap_id, Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("chap_id", chap_id));
		return post("/getChapterDownloadForApp.action", params);
	}

	private String post(String action, List<NameValuePair> params) {
		String jsonStr = "";
		HttpPost post;
		try {
			post = NetConfig.httpPost(action);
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
			}else{
				System.out.println("网络连接异常");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}

}
