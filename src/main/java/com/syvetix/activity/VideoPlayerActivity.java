/*
 * Plays one chapter's video. onCreate reads chap_id and starts a worker thread that fetches the
 * chapter's node list through ChapterInfoService, which falls back to a cached answer when the
 * server can't be reached. The worker passes the JSON text to a Handler created with the activity
 * on the main thread, so the VideoView is touched only there. The handler plays the first node
 * whose url ends in .mp4.
 */
package com.syvetix.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.MediaController;
import android.widget.VideoView;

import com.syvetix.services.ChapterInfoService;
import com.syvetix.utils.FileUtil;
import com.syvetix.utils.Finally;

import org.json.JSONArray;

/**
 * 播放章节视频：已下载的用本地文件，否则用服务器上的地址
 */
public class VideoPlayerActivity extends Activity {
	private VideoView video_view;
	private String chap_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		video_view = (VideoView) findViewById(R.id.video_view);
		video_view.setMediaController(new MediaController(this));	//播放、暂停和拖动进度
		chap_id = getIntent().getStringExtra("chap_id");
		// The fetch blocks on the network, so it runs off the main thread.
		new Thread(runnable_for_video).start();
	}

	//联网获取章节资料
	Runnable runnable_for_video = new Runnable() {
		@Override
		public void run() {
			ChapterInfoService chapterInfoService = new ChapterInfoService();
			String chapterDownloadInfo = chapterInfoService.getChapterDownload(chap_id, VideoPlayerActivity.this);
			Bundle bundle = new Bundle();
			bundle.putString("chapter_download_info", chapterDownloadInfo);
			Message msg = new Message();
			msg.setData(bundle);
			handler_for_video.sendMessage(msg);
		}
	};

	Handler handler_for_video = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// An empty or malformed answer throws here and is only printed, so the view stays
				// idle.
				JSONArray nodes = new JSONArray(msg.getData().getString("chapter_download_info"));
				for (int i = 0; i < nodes.length(); i++) {
					String node_url = nodes.getJSONObject(i).getString("node_url");
					if (!node_url.endsWith(".mp4")) {
						continue;
					}
					//与离线下载保存的文件名相同
					String fileName = Finally.FILE_PATH + node_url.substring(node_url.lastIndexOf('/') + 1);
					// The name keeps only the url's last segment, the same name offline download
					// writes: c102/ch1005.mp4 maps to FILE_PATH + ch1005.mp4. If that file exists,
					// the local copy plays; otherwise the server's url is used.
					if (FileUtil.fileIsExists(fileName)) {
						video_view.setVideoPath(fileName);
					} else {
						video_view.setVideoURI(Uri.parse("http://www.courseware.example/" + node_url));
					}
					video_view.start();
					// Only the first .mp4 node plays; later nodes are not looked at.
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
