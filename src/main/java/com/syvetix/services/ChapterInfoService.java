package com.syvetix.services;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChapterInfoService {
//	课程的章节列表
	public String getChapter(String c_id, Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("c_id", c_id));
		return MainService.post("/getChapterForApp.action", params);
	}

//	章节的课程资料
	public String getChapterDownload(String chap_id, Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("chap_id", chap_id));
		return MainService.post("/getChapterDownloadForApp.action", params);
	}
}
