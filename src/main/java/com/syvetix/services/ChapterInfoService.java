/*
 * Thin wrappers that post one form parameter to the course server through MainService.post and
 * return the raw response text. getChapterDownload also stores every non-empty answer in ACache
 * under a key built from the chapter id. When post returns an empty string, which is its result on
 * any failure, it returns that stored answer instead.
 */
package com.syvetix.services;

import android.content.Context;

import com.syvetix.utils.ACache;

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
		String chapterDownloadInfo = MainService.post("/getChapterDownloadForApp.action", params);
		ACache mCache = ACache.get(context);
		// A server that answers with an empty body is treated the same as no connection; with
		// nothing stored either, the caller gets "".
		if (chapterDownloadInfo.equals("")) {	//连不上服务器时用上次保存的
			String kept = mCache.getAsString("ChapterDownload?chap_id=" + chap_id);
			return kept == null ? "" : kept;
		}
		mCache.put("ChapterDownload?chap_id=" + chap_id, chapterDownloadInfo);
		return chapterDownloadInfo;
	}
}
