/*
 * Shows a course's chapters as a checklist and downloads the files of the checked chapters into a
 * local folder, reporting each chapter's progress in the list and in a notification. On create, a
 * worker thread fetches the chapter list and posts it to handler_for_chapterlist, which builds the
 * adapter, restores saved progress from the cache and wires the download button. A click caches
 * the chosen chapter ids and list positions, then a thread calls downloadByChapter for each id,
 * which fetches that chapter's file list and starts a MyLoadAsyncTask on the main thread. The
 * tasks share progress, currentItem and outFileName, and handler writes progress back to the cache
 * after each file.
 */
package com.syvetix.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.syvetix.services.ChapterInfoService;
import com.syvetix.utils.ACache;
import com.syvetix.utils.AdapterForOfflineDownload;
import com.syvetix.utils.FileUtil;
import com.syvetix.utils.Finally;
import com.syvetix.utils.NetUtil;
import com.syvetix.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线下载课程资料
 * 
 */
public class OfflineDownload extends Activity{

	private AdapterForOfflineDownload adapterForOfflineDownload; 									//章节列表适配器
	private ImageView course_download;																//课程下载按钮
	private ACache mCache;																			//缓存
	private String c_id;																			//课程id
	private String c_name;																			//课程名称
	/**
	 * Built as ",id1,id2" with a leading comma that is cut off before caching; set to ",0" when
	 * nothing new was picked.
	 */
	private String chap_id_selected = "";															//下载的课程资料对应id
	/**
	 * List positions parallel to chap_id_selected, in the same order and with the same leading
	 * comma.
	 */
	private String item_selected = "";																//选择的章节对应的列表
	/**
	 * One percentage (0 to 100) per list position, sized to the chapter count in
	 * handler_for_chapterlist and null until that runs.
	 */
	private int[] progress;   																		//进度条
	private int currentItem = 0;																	//后台下载标志，表示进度数组中的当前位置
    private RemoteViews view = null;																//通知进度条
    /**
     * One Notification object reused by every task; handler posts it under id 0, so each update
     * replaces the previous one.
     */
    private Notification notification = new Notification();										//通知
    private NotificationManager manager = null;														//通知管理
    private Intent intent = null;																	//通知消息
    private PendingIntent pIntent = null;															//延时执行意图
    /**
     * Overwritten by each task for each URL; holds the last path segment of the URL being fetched.
     */
    private String outFileName;																		//下载课程资料文件名
	/**
	 * c_id from the launching Intent keys every cache entry and chapter request below; c_name is
	 * only passed on to the notification's target screen.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_download);
		// 允许在主线程中访问网络
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// Shared with the click listener and the tasks for the "chap_id_download" list of finished
		// chapters.
		mCache = ACache.get(this);
		c_id = getIntent().getStringExtra("c_id");
		c_name = getIntent().getStringExtra("c_name");	
		
		/* 加载课程章节列表 */
		Thread thread = new Thread(runnable_for_chapterlist);
		// The list is fetched off the main thread, and the download button gets its listener only
		// when the result arrives in handler_for_chapterlist, so earlier taps do nothing.
		thread.start();
		
		/* 课程章节列表，返回按钮*/
		RelativeLayout chapter_back = (RelativeLayout)findViewById(R.id.offline_download_top);
		chapter_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				OfflineDownload.this.finish();
			}
		});
	}
	
	/* 加载列表 */
	Runnable runnable_for_chapterlist = new Runnable() {
		
		@Override
		public void run() {
			ChapterInfoService chapterInfoService = new ChapterInfoService();
			String chapter_info = chapterInfoService.getChapter(c_id, OfflineDownload.this);
			// Only the raw JSON text is handed over; parsing and all view work happen in the
			// handler on the main thread.
			Bundle bundle = new Bundle();
			bundle.putString("chapter_info",chapter_info );
			Message msg = new Message();
			msg.setData(bundle);
			handler_for_chapterlist.sendMessage(msg);
 
		}
	};
	
	/* 显示章节列表 */
	Handler handler_for_chapterlist = new Handler(){
		public void handleMessage(Message msg){
			List<Map<String, Object>> list_chapter = new ArrayList<Map<String,Object>>();
			Bundle data = msg.getData();
			String chapter_info = data.getString("chapter_info");
			//逐条解析下载的课程章节数据
			try {
				// Expects an array of objects with "chap_id" and "chap_name"; any parse failure
				// jumps to the catch before an adapter is set.
				JSONArray chapterinfo = new JSONArray(chapter_info);
				progress = new int[chapterinfo.length()];
				for(int i = 0; i<chapterinfo.length(); i++){
					JSONObject chapter = (JSONObject) chapterinfo.get(i);	
					Map<String, Object> map = new HashMap<String, Object>();
					// A chapter whose id is one of the comma-joined ids in the cached
					// "chap_id_download" string is shown with the checked icon.
					if((mCache.getAsString("chap_id_download")+",").indexOf(","+chapter.getString("chap_id")+",")==-1){
						// Not found means not yet downloaded. With a cached value of ",3,12" the
						// search text is ",3,12,", so id 12 matches ",12," but id 1 does not match
						// ",1,".
						map.put("check", R.drawable.dictionary_check);
					}else{
						map.put("check", R.drawable.dictionary_checked);
					}
					map.put("chapter", chapter.getString("chap_name"));	
					map.put("chap_id", chapter.getString("chap_id"));
					// Every chapter starts at zero; saved progress, if any, replaces the whole
					// array below.
					progress[i]=0;
					list_chapter.add(map);
				}
				// Keys map in order to the two view ids: the check icon and the chapter name.
				String chapter_from[] = { "check", "chapter" };
				adapterForOfflineDownload = new AdapterForOfflineDownload(OfflineDownload.this, list_chapter,
						R.layout.offline_download_list_item, chapter_from,
						new int[] { R.id.offline_download_list_item_check, R.id.offline_download_chapter });
				
		        ListView listview_chapter_courseware = (ListView) findViewById(R.id.offline_download_list);
				listview_chapter_courseware.setAdapter(adapterForOfflineDownload);
				ACache mCache = ACache.get(OfflineDownload.this);
				// handler saves progress under this key as a string after every file, so a
				// reopened screen shows earlier percentages; the restored array's length comes
				// from the saved string, not the current chapter count.
				if(mCache.getAsString("OfflineDownload?c_id="+OfflineDownload.this.getIntent().getStringExtra("c_id"))!=null){
					progress=StringUtil.stringToIntArray(mCache.getAsString("OfflineDownload?c_id="+OfflineDownload.this.getIntent().getStringExtra("c_id")));
					adapterForOfflineDownload.setProgress(progress);
					adapterForOfflineDownload.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Wired after the try, so this runs whether or not parsing succeeded.
			course_download = (ImageView)findViewById(R.id.offline_download_course_download);
			course_download.setOnClickListener(course_download_listener);
		};
	};
	
	/* 课程资料下载按钮监听 */
	OnClickListener course_download_listener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// The target folder must exist before any FileOutputStream opens in it.
			checkAndCreateDir();
			// 判断哪些是被选择的课程资料，将选择的章节id和列表位置拼接到chap_id_selected和item_selected中
			chap_id_selected = "";
			item_selected = "";
			// A row is taken only when checked ("1") and its id is not already in
			// "chap_id_download", so finished chapters are not fetched again. Example: checked
			// rows 0 and 2 with ids 5 and 9 give ",5,9" and ",0,2".
			for(int i=0;i<adapterForOfflineDownload.getChecked().length;i++){					
				if(adapterForOfflineDownload.getChecked()[i].equals("1") && (mCache.getAsString("chap_id_download")+",").indexOf(","+adapterForOfflineDownload.getChap_id()[i]+",")==-1){
					chap_id_selected += ","+adapterForOfflineDownload.getChap_id()[i];
					item_selected += ","+i;
				}
			}
			// When nothing new is picked, both fall back to ",0", so position 0 and chapter id 0
			// are cached and requested.
			if(chap_id_selected.equals("") || chap_id_selected==null){
				chap_id_selected = ",0";
				item_selected = ",0";
			}
			ACache mCache = ACache.get(OfflineDownload.this);
			// substring(1) drops the leading comma, storing "0,2" and "5,9"; doInBackground reads
			// both back to move currentItem and record finished chapters.
			mCache.put("OfflineDownloadForItemSelected?c_id="+OfflineDownload.this.c_id,item_selected.substring(1));
			mCache.put("OfflineDownloadForChapterSelected?c_id="+OfflineDownload.this.c_id,chap_id_selected.substring(1));
			if(mCache.getAsString("OfflineDownloadForChapterSelected?c_id="+OfflineDownload.this.c_id)!=null){
				// chapIds[j] is the chapter shown at list position str_item[j]; the two arrays
				// share an index.
				final String[] chapIds = mCache.getAsString("OfflineDownloadForChapterSelected?c_id="+OfflineDownload.this.c_id).split(",");
				String[] str_item = mCache.getAsString("OfflineDownloadForItemSelected?c_id="+OfflineDownload.this.c_id).split(",");
				// Progress starts at the first selected position. doInBackground advances it as
				// each chapter completes or fails.
				currentItem = Integer.parseInt(str_item[0]);
				// 在子线程中逐个获取章节资料，不阻塞界面
				new Thread(new Runnable() {
					@Override
					public void run() {
						for(int i=0;i<chapIds.length;i++){
							// Each call starts its own MyLoadAsyncTask, in the order selected. All of
							// them write the shared currentItem and progress fields.
							downloadByChapter(chapIds[i]);
						}
					}
				}).start();
			}
		}
	};
	
    /**
     * 根据chapter_id下载课程资料
     * 
     * @param chap_id_web
     */
	public void downloadByChapter(String chap_id_web) {
		// 获取网络平台上的课程资料数据（在点击下载时开启的子线程中）
		ChapterInfoService chapterInfoService = new ChapterInfoService();
		// Expects an array of objects with "node_url"; each becomes a full URL by prefixing a
		// fixed base address.
		String chapterDownloadInfo = chapterInfoService.getChapterDownload(
				chap_id_web, OfflineDownload.this);
		try {
			JSONArray chapterdownloadinfo = new JSONArray(chapterDownloadInfo);
			final String[] urls = new String[chapterdownloadinfo.length()];
			String str_urls="";
			for (int i = 0; i < chapterdownloadinfo.length(); i++) {
				JSONObject chapterdownload = (JSONObject) chapterdownloadinfo
						.get(i);
				urls[i] = "http://www.courseware.example/"
						+ chapterdownload.getString("node_url");
				str_urls += ","+"http://www.courseware.example/"
				+ chapterdownload.getString("node_url");
			} 

			// 界面和下载任务回到主线程，按章节的顺序执行
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A chapter with no files shows the toast and starts no task, so currentItem
					// is not moved past it.
					if (urls.length > 0) {
						// The course id is appended to the comma-joined "c_ids" entry at every
						// chapter start, so it can appear more than once.
						mCache.put("c_ids",mCache.getAsString("c_ids")+","+c_id);
						course_download.setImageResource(R.drawable.downloading);	
						// AsyncTask.execute must be called on the main thread, which is why this
						// sits inside runOnUiThread.
						new MyLoadAsyncTask().execute(urls);
						
					} else {
						Toast.makeText(OfflineDownload.this, "请先选择章节", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * 检查文件目录是否存在，不存在就创建
     */
	private void checkAndCreateDir() {
		// mkdirs also creates any missing parent folders.
		File newFile = new File(Finally.FILE_PATH);
		if (!newFile.exists()) {
			newFile.mkdirs();
		}
	}
	
    /**
     * 异步处理课程资料下载过程 
     */
	class MyLoadAsyncTask extends AsyncTask<String, String, String> {

		// 在doInBackground方法之前执行,主要用于初始化数据等
		@Override
		protected void onPreExecute() {   
			// Runs on the main thread before each task and rebuilds the shared notification view
			// and the Intent that opens CourseActivity for this course when the notification is
			// tapped.
			manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			view = new RemoteViews(getPackageName(), R.layout.custom_dialog);
			intent = new Intent(OfflineDownload.this, CourseActivity.class);
			intent.putExtra("c_id", c_id);
			intent.putExtra("c_name", c_name);
			pIntent = PendingIntent.getActivity(OfflineDownload.this, 0, intent, 0);
			notification.icon = R.drawable.logo;
			view.setImageViewResource(R.id.image, R.drawable.logo);			
			super.onPreExecute();
		}

		// 后台该方法需要在异步执行的任务中执行，该方法执行完毕后，执行onPostExecute方法
		@Override
		protected String doInBackground(String... urls) {
			try {
				// Files already under FILE_PATH are not fetched again but still count toward the
				// chapter's progress.
				for (int i = 0; i < urls.length; i++) {
					URL url = new URL(urls[i]);
					// For a URL ending in "/docs/a.pdf" the name is "a.pdf", taken after the last
					// '/'.
					outFileName = urls[i].substring(urls[i].lastIndexOf('/')+1);// outFileName表示要保存的文件的名称
					if (!FileUtil.fileIsExists(Finally.FILE_PATH+outFileName)) {
						int flag = downloadFile(url, outFileName);
						// downloadFile returns 0 when there is no network or the file could not be
						// fetched whole. The task then stops, the rest of this chapter's files are
						// not fetched, the chapter is not counted as downloaded, and currentItem
						// moves on to the next selected position for the next chapter's task.
						if (flag == 0) {
							String[] str_item = mCache.getAsString("OfflineDownloadForItemSelected?c_id="+OfflineDownload.this.c_id).split(",");
							// Finds currentItem among the cached positions and moves to the next
							// one; if it is the last or absent, currentItem stays unchanged.
							for(int j=0;j+1<str_item.length;j++){
								if(Integer.parseInt(str_item[j])==currentItem){
									currentItem=Integer.parseInt(str_item[j+1]);
									break;
								}
							}
							return null;
						}
					}					
					// Integer share of this chapter's files done; with 3 files it reads 33, 66,
					// then 100.
					progress[currentItem]=(i+1)*100/urls.length;
					if(progress[currentItem]>100){progress[currentItem]=100;}
					int item = currentItem;	//本章在进度数组中的位置，下面可能推进currentItem
					
					// A finished chapter's id is appended to "chap_id_download", so the list shows
					// it checked next time and later clicks skip it.
					if(progress[currentItem]>=100){
						ACache mCache = ACache.get(OfflineDownload.this);
						if(mCache.getAsString("OfflineDownloadForItemSelected?c_id="+OfflineDownload.this.c_id)!=null){
							String[] chapIds = mCache.getAsString("OfflineDownloadForChapterSelected?c_id="+OfflineDownload.this.c_id).split(",");
							String[] str_item = mCache.getAsString("OfflineDownloadForItemSelected?c_id="+OfflineDownload.this.c_id).split(",");
							// Example: positions "0,2", ids "5,9", currentItem 0 gives j=0,
							// currentItem 2, ",5" appended, then break. At currentItem 2, the last
							// slot, ",9" is appended and currentItem stays 2.
							for(int j=0;j<str_item.length;j++){
								if(Integer.parseInt(str_item[j])==currentItem){
									System.out.println("currentItem:"+currentItem);
									if(j+1<str_item.length){
										currentItem=Integer.parseInt(str_item[j+1]);
										mCache.put("chap_id_download",mCache.getAsString("chap_id_download")+","+chapIds[j]);
										break;
									}else{
										mCache.put("chap_id_download",mCache.getAsString("chap_id_download")+","+chapIds[j]);
										System.out.println("currentItem1:"+currentItem);
									}
								}
							}
						}
					}
					
					// One message per URL, skipped files included; item is the slot from before
					// any advance, so the finished chapter is reported rather than the next.
					Message msg = new Message();
					msg.arg1 = item;
					// RemoteViews and the adapter are updated on the main thread through this
					// handler, which shows the progress of slot arg1.
					handler.sendMessage(msg);
				}
				return null;
			} catch (MalformedURLException e) {
				// A bad URL ends the task here without moving currentItem.
				e.printStackTrace();
			}
			return null;
		}
		
		// 对文件进行写操作
		public int downloadFile(URL url, String outFileName) {
			// Returns 1 once the body has been written out, and 0 when offline or on an
			// IOException.
			if(NetUtil.isNetworkConnected(OfflineDownload.this)){
				// 将文件写入本地目录
				InputStream inputStream = null;
				FileOutputStream fileOutputStream = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.connect();  					
	
					// 对单个文件进行操作
					inputStream = conn.getInputStream();
					fileOutputStream = new FileOutputStream(
							new File(Finally.FILE_PATH, outFileName));
					// The copy loop writes 1 MB chunks until read returns -1 at end of stream.
					byte[] buffer = new byte[1024*1024];
					int length = 0;
					while ((length = inputStream.read(buffer)) > 0) {
						fileOutputStream.write(buffer, 0, length);
					}					
					// The finally block closes both streams again; a second close on an already
					// closed stream has no effect.
					inputStream.close();	
					fileOutputStream.flush();//将残余在缓冲区的数据强制写出
					fileOutputStream.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// 没有下载完整：删掉写了一半的文件，本章不算下载完成
					new File(Finally.FILE_PATH, outFileName).delete();
					return 0;
				} finally {
					// Runs on success and failure alike; close errors are ignored and the
					// connection is always released.
					try {
						if (fileOutputStream != null) fileOutputStream.close();
						if (inputStream != null) inputStream.close();
					} catch (IOException e) {
					}
					if (conn != null) conn.disconnect();
				}
				return 1;
			}
			// Offline: nothing is written.
			return 0;
		}

		// 方法在doInBackground方法执行之后执行,当前方法会回到主线程,我们一般会把需要更新UI的内容放到这个方法里面
		@Override
		protected void onPostExecute(String result){			
			// Nothing is done after a task ends; all UI updates come through handler.
			super.onPostExecute(result);
		}
		
		protected void onProgressUpdate(String... values) {

		}
	}

	/**
	 * Runs on the main thread once per file: shows slot arg1's percent in the notification,
	 * refreshes the list and saves the whole progress array.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			view.setProgressBar(R.id.pb, 100, progress[msg.arg1], false);
			view.setTextViewText(R.id.tv, progress[msg.arg1]+"%");
			notification.contentView = view;
			notification.contentIntent = pIntent;
			manager.notify(0, notification);			
			
			adapterForOfflineDownload.setProgress(progress);
			adapterForOfflineDownload.notifyDataSetChanged();
			ACache mCache = ACache.get(OfflineDownload.this);
			// Same key that handler_for_chapterlist reads on create, so progress survives closing
			// the screen.
			mCache.put("OfflineDownload?c_id="+OfflineDownload.this.getIntent().getStringExtra("c_id"),StringUtil.intArrayToString(progress));
			
			super.handleMessage(msg);
		}

	};
}
