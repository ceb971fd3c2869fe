/*
 * Shows one course's chapter list, fetched on a worker thread, and routes chapter taps to playback
 * and the download button to offline download under cached share credits. initView reads c_id and
 * c_name from the launching intent, wires the header buttons and tab, fills three lists with fixed
 * rows, then starts runnable_chapter. That runnable hands the service's JSON string to
 * handler_chapter in a Message, and the handler rebuilds the course list from it on the main
 * thread. The chap_id list, filled by the handler, and the ACache keys chap_id_download,
 * share_count, c_ids and wifiState are the state the click listeners share.
 */
package com.syvetix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.syvetix.services.ChapterInfoService;
import com.syvetix.utils.ACache;
import com.syvetix.utils.NetUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseActivity extends Activity{

	private ViewPager tab_viewpager;
	/**
	 * Created when the activity is constructed, before onCreate, so it is ready when initView
	 * hands it to the pager.
	 */
	private PagerAdapter pagerAdapter = new MyAdapter();
	
	/**
	 * Pages of the pager indexed by position; MyAdapter reads this list directly, so it must be
	 * filled before the adapter is set.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	
	private LinearLayout dictionary, comments, intelligence;
	private View courseView, commentView, intelligenceView;
	/**
	 * Index of the tab last selected, starting at the course tab (0); onPageSelected uses it to
	 * know which tab's highlight to clear.
	 */
	private int currIndex = 0;
	/**
	 * Chapter ids in the same order as the rows of the chapter list; only handler_chapter appends
	 * to it.
	 */
	private List<String> chap_id = new ArrayList<String>();
	
	private IWXAPI wxApi;
	
	private SimpleAdapter adapterForChapter;
	/**
	 * Both come from the launching intent; c_id selects the chapter data and the download grant,
	 * c_name goes into the share text and the download screen.
	 */
	private String c_id, c_name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chapter);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initView();
	}
	
	public void initView() {
		// The API is registered here so that wechatShare can send through wxApi later.
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		c_id = getIntent().getStringExtra("c_id");
		c_name = getIntent().getStringExtra("c_name");
		
		RelativeLayout chapter_back = (RelativeLayout)findViewById(R.id.chapter_back);
		chapter_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		RelativeLayout chapter_share = (RelativeLayout)findViewById(R.id.chapter_share);
		chapter_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes 1, which wechatShare maps to the timeline scene rather than a single
				// chat.
				wechatShare(1);
			}
		});
		
		
		dictionary = (LinearLayout)findViewById(R.id.dictionary);
		comments = (LinearLayout)findViewById(R.id.comments);
		intelligence = (LinearLayout)findViewById(R.id.intelligence);
		
		// Moves the pager to page 0, the course page.
		dictionary.setOnClickListener(new MyOnClickListener(0));
		
		courseView = getLayoutInflater().inflate(R.layout.course, null);
		commentView = getLayoutInflater().inflate(R.layout.comment, null);
		intelligenceView = getLayoutInflater().inflate(R.layout.intelligence, null);
		
		// Added before setAdapter below, because the adapter takes its page count from views.
		views.add(courseView);
		
		tab_viewpager = (ViewPager)findViewById(R.id.tab_viewpager);
		tab_viewpager.setAdapter(pagerAdapter);
		tab_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		
		// The handler can only run once initView has returned and the main thread is free, so its
		// adapter always replaces the fixed one set just below.
		new Thread(runnable_chapter).start();
		
		
		// Ten fixed rows; each key in from is bound to the view id at the same position in the id
		// array.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for(int i = 0; i < 10; i ++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("check", R.drawable.dictionary_checked);
			map.put("video_1", R.drawable.dictionary_video_button);
			map.put("chapter","章节名称");
			map.put("date", "23分钟");
			list.add(map);
		}
		String[] from = {"check","video_1", "chapter", "date" }; 
		SimpleAdapter simpleAdapter = new SimpleAdapter(this,list,R.layout.chapter_list_item,from,new int[] {R.id.chapter_list_item_check, R.id.video_btn, R.id.chapter, R.id.v_date}); 
		ListView listView = (ListView) courseView.findViewById(R.id.video_list);
		listView.setAdapter(simpleAdapter);
		
		
		
		List<Map<String, Object>> comments_list = new ArrayList<Map<String, Object>>();
		for(int i = 0; i < 10; i ++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("1", R.drawable.photo);
			map.put("2","13800000000");
			map.put("3", "好极了");
			map.put("4", "2015-05-04 12:00发布");
			map.put("5", R.drawable.comments_reply);
			comments_list.add(map);
		}
		String[] comments_from = {"1","2", "3", "4", "5" }; 
		// Keys "1" to "5" map in order onto photo, user name, content, time and reply icon.
		SimpleAdapter comments_simpleAdapter = new SimpleAdapter(this,comments_list,R.layout.comment_list_item,comments_from,new int[] {R.id.comments_list_photo, R.id.comments_list_username, R.id.comments_list_content, R.id.comments_list_time, R.id.comments_list_reply}); 
		ListView comments_listView = (ListView) commentView.findViewById(R.id.comments_list);
		comments_listView.setAdapter(comments_simpleAdapter);
		
		
		List<Map<String, Object>> intelligence_list = new ArrayList<Map<String, Object>>();
		for(int i = 0; i < 10; i ++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("1", R.drawable.photo);
			map.put("2","138000000000");
			map.put("3", "[机械]【机设】李狗蛋老师昨天答疑时透出真题。");
			map.put("4", "使用50积分查看详情");
			map.put("5", "已有12人查看");
			map.put("6", "2015-12-12 12:00发布");
			map.put("7", R.drawable.intelligence_good);
			map.put("8", "9");
			map.put("9", R.drawable.comments_reply);
			map.put("10", "3");
			intelligence_list.add(map);
		}
		String[] intelligence_from = new String[] {"1","2", "3", "4", "5", "6", "7", "8", "9", "10" }; 
		int[] intelligence_to = new int[]{R.id.intelligence_photo, R.id.intelligence_username, R.id.intelligence_content, R.id.intelligence_score, R.id.intelligence_number, R.id.intelligence_time, R.id.intelligence_good, R.id.intelligence_good_number, R.id.intelligence_comments, R.id.intelligence_comments_number};
		// Keys "1" to "10" map one to one, by position, onto the ten ids in intelligence_to.
		SimpleAdapter intelligence_listAdapter = new SimpleAdapter(this,intelligence_list,R.layout.intelligence_list_item,intelligence_from, intelligence_to); 
		ListView intelligence_listView = (ListView) intelligenceView.findViewById(R.id.intelligence_list);
		intelligence_listView.setAdapter(intelligence_listAdapter);
		
	}
	
	/**
	 * Builds a webpage share whose title and description hold the same text with c_name inserted,
	 * adds the logo as thumbnail and sends it through wxApi; flag 0 picks a single chat, any other
	 * value the timeline.
	 */
	private void wechatShare(int flag) {
		//flag: 0-好友， 1-朋友圈

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://mp.weixin.qq.com/s?__biz=MzAwMzU2NDExMA==&mid=206235639&idx=1&sn=0354dd51d794e8c20794d0074d9368a4#rd";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "我正在“俺不挂”网观看" + c_name + "的突击视频，它节省了我不少时间！";
		msg.title += "视频讲的很好，整本书都压缩成90分钟了，还一听就懂！推荐你也试试。至少，先看视频再看课本，也比直接看书省劲得多。";
		msg.description = "我正在“俺不挂”网观看" + c_name + "的突击视频，它节省了我不少时间！";
		msg.description += "视频讲的很好，整本书都压缩成90分钟了，还一听就懂！推荐你也试试。至少，先看视频再看课本，也比直接看书省劲得多。";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo_for_weixin);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	
	/**
	 * Serves the views list as pages, adding and removing each page on tab_viewpager itself rather
	 * than on the container argument.
	 */
	class MyAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(View container, int position) {

			View view = views.get(position);
			tab_viewpager.addView(view);
			return view;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			View view = views.get(position);
			tab_viewpager.removeView(view);
		}
		@Override
		public int getCount() {
			return views.size();
		}
		@Override
		public boolean isViewFromObject(View v, Object o) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough.
			return v==o;
		}
	}
	
	class MyOnClickListener implements View.OnClickListener{
		private int index = 0;
		public MyOnClickListener(int position) {
			index = position;
		}
		@Override
		public void onClick(View v) {
			tab_viewpager.setCurrentItem(index);
		}
	}
	
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		/**
		 * Highlights the selected tab and resets only the one selected before, found from
		 * currIndex; going from 0 to 2, intelligence turns pressed, dictionary normal, and
		 * currIndex becomes 2. Reselecting the current index only sets the pressed color again.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				dictionary.setBackgroundColor(getResources().getColor(R.color.course_pressed));  
				if(currIndex == 1){
					comments.setBackgroundColor(getResources().getColor(R.color.course_normal));  
				}else if(currIndex == 2){
					intelligence.setBackgroundColor(getResources().getColor(R.color.course_normal));  
				}
				break;
			case 1:
				comments.setBackgroundColor(getResources().getColor(R.color.course_pressed));  
				if(currIndex == 0){
					dictionary.setBackgroundColor(getResources().getColor(R.color.course_normal));  
				}else if(currIndex == 2){
					intelligence.setBackgroundColor(getResources().getColor(R.color.course_normal));  
				}
				break;
			case 2:
				intelligence.setBackgroundColor(getResources().getColor(R.color.course_pressed));  
				if(currIndex == 0){
					dictionary.setBackgroundColor(getResources().getColor(R.color.course_normal));  
				}else if(currIndex == 1){
					comments.setBackgroundColor(getResources().getColor(R.color.course_normal));  
				}
				break;
			}
			// Updated last, because the switch above needs the old value.
			currIndex = position;
		}
	}
	
	/**
	 * Runs off the main thread because getChapter goes to the network; field initializers run at
	 * construction, so this and handler_chapter exist before initView starts the thread.
	 */
	Runnable runnable_chapter = 
			new Runnable() {
				@Override
				public void run() {
					//启动一个子线程联网获取课程信息
					ChapterInfoService chapterInfoService = new ChapterInfoService();
					String chapter_info = chapterInfoService.getChapter(c_id, CourseActivity.this);
					//将json字符串填充到bundle
			    	Bundle bundle = new Bundle();
			    	bundle.putString("chapter_info", chapter_info);
			    	Message msg = new Message();
			    	msg.setData(bundle);
			    	//将bundle填充到message
			    	handler_chapter.sendMessage(msg);
				}
	};

	/**
	 * Created without a Looper argument while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	Handler handler_chapter = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			List<Map<String, Object>> list_chapter = new ArrayList<Map<String, Object>>();
			Bundle data = msg.getData();
			String chapter_info = data.getString("chapter_info");
			// The download button is wired before parsing, so it works even if the JSON fails.
			final ImageView course_download = (ImageView)courseView.findViewById(R.id.course_download);
			course_download.setOnClickListener(course_download_listener);
			try
			{
				// A null or malformed string, or an element lacking chap_id or chap_name, throws
				// into the catch below; the fixed rows then stay, and chap_id keeps any ids added
				// before the failure.
				JSONArray jsonArray = new JSONArray(chapter_info);
				for(int i = 0; i < jsonArray.length(); i ++){
					JSONObject jsonObject = (JSONObject)jsonArray.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					ACache mCache = ACache.get(CourseActivity.this);
					if(mCache.getAsString("chap_id_download") == null){
						mCache.put("chap_id_download", "");
					}
					// A chapter counts as downloaded when its id is one of the comma-joined ids in
					// the cached chap_id_download string.
					if((mCache.getAsString("chap_id_download") + ",").indexOf("," + jsonObject.getString("chap_id") + ",") != -1){
						map.put("video_1", R.drawable.dictionary_video_button_offline);
					}else{
						map.put("video_1", R.drawable.dictionary_video_button);
					}
					map.put("chapter",jsonObject.getString("chap_name"));
					// Appended in row order, so chap_id.get(position) in chapter_click_listener
					// matches the clicked row.
					chap_id.add(jsonObject.getString("chap_id"));
					list_chapter.add(map);
				}
				String[] from = {"video_1", "chapter"}; 
				// The new adapter binds only the play icon and chapter name to each row.
				adapterForChapter = new SimpleAdapter(CourseActivity.this,list_chapter,R.layout.chapter_list_item,from,new int[] {R.id.video_btn, R.id.chapter}); 
				ListView listView = (ListView) courseView.findViewById(R.id.video_list);
				listView.setAdapter(adapterForChapter);
				listView.setOnItemClickListener(chapter_click_listener);
			}catch(Exception e) {e.printStackTrace();}
		}
	};
	
	/**
	 * Grants download access per course from share credits: with share_count above 0 and c_id
	 * absent from c_ids, one credit is spent and "," plus c_id appended before OfflineDownload
	 * opens; with no credits it opens only if c_id is already in c_ids, otherwise a toast asks for
	 * a share. Example: share_count "1" and c_ids "" become "0" and ",c_id", and later clicks open
	 * without spending.
	 */
	View.OnClickListener course_download_listener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			ACache mCache = ACache.get(CourseActivity.this);
			// Defaults are stored first so parseInt and indexOf below never get null.
			if(mCache.getAsString("share_count") == null){
				mCache.put("share_count", "0");
			}
			if(mCache.getAsString("c_ids") == null){
				mCache.put("c_ids", "");
			}
			if(Integer.parseInt(mCache.getAsString("share_count")) <= 0){
				//如果没有免费获取份数，判断是否是共享而获得使用权的课程
				if(mCache.getAsString("c_ids").indexOf(c_id) == -1){
					//如果不是共享的，就提示分享之后可以下载
					Toast.makeText(CourseActivity.this, "下载之前，请先点击右上角，帮我们分享一下嘛 O(∩_∩)O", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(CourseActivity.this, OfflineDownload.class);
					intent.putExtra("c_id", c_id);
					intent.putExtra("c_name", c_name);
					startActivity(intent);
				}
			} else {
				//如果有共享份数，就直接获取使用权
				if(mCache.getAsString("c_ids").indexOf(c_id) == -1){
					//如果该课程当前使用权限是没有的，那么去获取一份下载权限
					mCache.put("share_count", (Integer.parseInt(mCache.getAsString("share_count")) - 1)+ "");
					mCache.put("c_ids", mCache.getAsString("c_ids") + "," + c_id);
				}
				Intent intent = new Intent(CourseActivity.this, OfflineDownload.class);
				intent.putExtra("c_id", c_id);
				intent.putExtra("c_name", c_name);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Lets a tapped chapter play if it is downloaded; otherwise a connection is needed, and Wi-Fi
	 * as well unless wifiState is "0". Each refusal shows a toast, and the chapter id is taken
	 * from chap_id at the row position.
	 */
	AdapterView.OnItemClickListener chapter_click_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
			Intent intent = new Intent(CourseActivity.this, VideoPlayerActivity.class);
			intent.putExtra("c_id", c_id);
			intent.putExtra("chap_id", chap_id.get(position));
			ACache mCache = ACache.get(CourseActivity.this);
			if(mCache.getAsString("wifiState") == null){
				mCache.put("wifiState", "0");
			}
			if(mCache.getAsString("chap_id_download") == null){
				mCache.put("chap_id_download", "");
			}
			// Example: a cache of ",12,7" plus "," gives ",12,7,", which contains ",7," but not
			// ",1,", so only whole ids match.
			if((mCache.getAsString("chap_id_download") + ",").indexOf("," + chap_id.get(position) + ",") != -1){
				startActivity(intent);
			}else if(NetUtil.isNetworkConnected(CourseActivity.this)){
				if(mCache.getAsString("wifiState").equals("0")){
					//可以在移动网络下播放或下载
					startActivity(intent);
				}else if(NetUtil.isWifiConnected(CourseActivity.this)){
					//如果不允许在移动网络下载，那么，检测是否处于wifi状态，如果是，则可以进行下载
					startActivity(intent);
				}else{
					Toast.makeText(CourseActivity.this, "请在wifi状态下观看视频，以节省您的流量", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(CourseActivity.this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
}
