/*
 * Runs the app's main screen: three swipeable pages (courses, intelligence posts, tasks) tied to a
 * bottom tab bar, plus a sliding side menu that holds the user's profile and avatar. Each network
 * fetch runs on its own Thread. Its Runnable packs the result into a Bundle and posts it to a
 * Handler created on the UI thread, which parses the JSON and fills the views. The course handler
 * calls createMyCenter, which binds the profile views and starts the profile fetch, so saving the
 * profile and changing the avatar only work after the first course response. An avatar change goes
 * through pick or camera, then crop, then a multipart upload whose reply is reported by the last
 * handler.
 */
package com.syvetix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetix.services.MainService;
import com.syvetix.services.UserInfoService;
import com.syvetix.utils.ACache;
import com.syvetix.utils.CircleImg;
import com.syvetix.utils.FileUtil;
import com.syvetix.utils.GridViewForCourse;
import com.syvetix.utils.NetUtil;
import com.syvetix.utils.SelectPicPopupWindow;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity{
	
	/**
	 * Serves the three pre-inflated pages held in main_views; the pages are built once in
	 * initSlidingWindow and reused rather than re-created.
	 */
	private PagerAdapter main_pagerAdapter=new Main_pagerAdapter();
	//登陆用户信息
	private String u_userName;
	private String u_nickName;
	private String u_passWord;
	
	/**
	 * Department, grade and specialty are read from the side-menu widgets just before a save;
	 * u_university comes from the profile fetch and is sent back unchanged.
	 */
	private String u_department;
	private String u_grade;
	private String u_specialty;
	private String u_university;
	//登陆用户信息
	private ViewPager main_viewPager;        //给课程、智能和作业各个模块一个viewpager
	private PopupWindow main_my_center_pop;  //我的弹框
	private boolean main_my_center_pop_display=false; //设置我的弹框未打开
	private IWXAPI wxApi;
	private CircleImg my_center;
	private CircleImg my_center_photo;
	private EditText my_center_nickname;
	/**
	 * Avatar bitmap written by the course fetch thread and read by createMyCenter on the UI thread
	 * after the handler runs.
	 */
	private Bitmap img;
	private TextView person_info_improve_account;
	private TextView person_info_improve_university;
	private Spinner person_info_improve_department;
	private EditText person_info_improve_grade;
	private EditText person_info_improve_specialty;
	private SlidingMenu mMenu;
	//底部标签栏里图片和文字的导语
	private ImageView main_bottom_course_logo;
	private ImageView main_bottom_intelligence_logo;
	private ImageView main_bottom_task_logo;
	private TextView main_bottom_course_title;
	private TextView main_bottom_intelligence_title;
	private TextView main_bottom_task_title;
	private LinearLayout main_bottom_course;
	private LinearLayout main_bottom_intelligence;
	private LinearLayout main_bottom_task;
	private ArrayList<View> main_views=new ArrayList<View>();
	private View main_courseView;
	private View main_intelligenceView;
	private View main_taskView;
	/**
	 * Index of the tab now highlighted; onPageSelected reads it to know which tab to dim before
	 * overwriting it.
	 */
	private int currIndex=0;
	private SelectPicPopupWindow menuWindow;
	
	/**
	 * Static, so one dialog is shared; setPicToView shows it and the upload handler dismisses it
	 * when message 0 arrives.
	 */
	private static ProgressDialog pd;
	private Context mContext;
    private String imgUrl = "http://www.app.example/forapp/uploadForApp.action";
	/**
	 * Path of the saved cropped avatar, set by setPicToView and read by the upload thread.
	 */
	private String urlpath;
	/**
	 * Holds the raw upload reply; it is reset to empty before each upload and stays empty when the
	 * server does not answer with HTTP 200, which the handler reports as a failure.
	 */
	private String resultStr="";
	private final static String IMAGE_FILE_NAME = "avatarImage.jpg";
	/* 请求码*/
	private final static int REQUESTCODE_PICK = 0;		// 相册选图标记
	private final static int REQUESTCODE_TAKE = 1;		// 相机拍照标记
	private final static int REQUESTCODE_CUTTING = 2;	// 图片裁切标记
	
	
	/**
	 * The permissive thread policy turns off StrictMode's disk and network checks for the UI
	 * thread before any view setup runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		init();
		
	}
	
	/**
	 * Order matters: user fields must be loaded before initSlidingWindow starts the fetch threads
	 * that read u_userName, and main_courseView must be inflated there before my_center is looked
	 * up in it.
	 */
	public void init() {
		initUserInfo();
		initSlidingMenu();
		initWeiChat();
		initSlidingWindow();
	 	my_center = (CircleImg) main_courseView.findViewById(R.id.course_all_my_center);
			// Tapping the avatar opens or closes the side menu and starts a background save of
			// whatever the profile widgets now hold.
			OnClickListener my_center_onClickListener = new OnClickListener(){
				@Override
				public void onClick(View v) {
					mMenu.toggle();
					Thread thread=new Thread(runnable_for_adduserinfo);
					thread.start();
				}
			};
			my_center.setOnClickListener(my_center_onClickListener);
			findViewById(R.id.my_center_setup).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MainActivity.this, PersonInfoSetupActivity.class));
				}
			});
			findViewById(R.id.my_center_person_info).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the cached login name and password so the next screen can act on the
					// same account.
					Intent intent = new Intent(MainActivity.this, PersonInfoImproveActivity.class);
					intent.putExtra("u_userName", u_userName);
					intent.putExtra("u_passWord", u_passWord);
					startActivity(intent);
				}
			});
	}
	/**
	 * Expects the cached "userinfo" string to be a JSON object wrapping a nested "userinfo"
	 * object; a missing cache entry or a missing key is caught, and the fields keep whatever
	 * values they had.
	 */
	public void initUserInfo() {
		ACache mCache = ACache.get(this);
		try {
			JSONObject userinfoObject = new JSONObject(mCache.getAsString("userinfo")).getJSONObject("userinfo");
			u_userName = userinfoObject.getString("u_userName");
			u_nickName = userinfoObject.getString("u_nickName");
			u_passWord = userinfoObject.getString("u_passWord");
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Every touch event on the menu, whether down, move or up, starts a new save thread; returning
	 * false lets the menu still handle the touch and slide.
	 */
	public void initSlidingMenu() {
		mMenu = (SlidingMenu)findViewById(R.id.id_menu);
		mMenu.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				saveUserInfo();
				return false;
			}
		});
	}
	/**
	 * Registers with the WeChat SDK so wechatShare can send requests through wxApi.
	 */
	public void initWeiChat() {
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp("YOUR_WX_APP_ID");
	}
	/**
	 * The tab listeners' indices 0, 1 and 2 must match the order in which the pages are added to
	 * main_views, since the pager uses that list position as the page index.
	 */
	public void initSlidingWindow() {
		main_bottom_course_logo=(ImageView)this.findViewById(R.id.main_bottom_course_logo);
		main_bottom_intelligence_logo=(ImageView)this.findViewById(R.id.main_bottom_intelligence_logo);
		main_bottom_task_logo=(ImageView)this.findViewById(R.id.main_bottom_task_logo);
		main_bottom_course_title=(TextView)this.findViewById(R.id.main_bottom_course_title);
		main_bottom_intelligence_title=(TextView)this.findViewById(R.id.main_bottom_intelligence_title);
		main_bottom_task_title=(TextView)this.findViewById(R.id.main_bottom_task_title);
		main_bottom_course=(LinearLayout)this.findViewById(R.id.main_bottom_course);
		main_bottom_intelligence=(LinearLayout)this.findViewById(R.id.main_bottom_intelligence);
		main_bottom_task=(LinearLayout)this.findViewById(R.id.main_bottom_task);
		
		main_bottom_course.setOnClickListener(new Main_onClickListener(0));
		main_bottom_intelligence.setOnClickListener(new Main_onClickListener(1));
		main_bottom_task.setOnClickListener(new Main_onClickListener(2));
		
		LayoutInflater inflater=getLayoutInflater();
		main_courseView=inflater.inflate(R.layout.course_all, null);
		main_intelligenceView=inflater.inflate(R.layout.intelligence_all, null);
		main_taskView=inflater.inflate(R.layout.task_all, null);
		
		main_views.add(main_courseView);
		main_views.add(main_intelligenceView);
		main_views.add(main_taskView);
		
		main_viewPager=(ViewPager)this.findViewById(R.id.main_viewpager);
		
		main_viewPager.setAdapter(main_pagerAdapter);
		main_viewPager.setOnPageChangeListener(new  MyOnPageChangeListener());
		// Starts the course and intelligence fetches; the task page gets no data here.
		try {
			main_course(main_courseView);
			main_intelligence(main_intelligenceView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs the profile save on a new thread; it returns at once if the profile widgets are not
	 * loaded yet.
	 */
	public void saveUserInfo() {
		Thread thread=new Thread(runnable_for_adduserinfo);
		thread.start();//开启线程，向服务器保存数据
	}
	public class MyOnPageChangeListener implements OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		/**
		 * Highlights the new tab and dims only the one recorded in currIndex. For example, going
		 * from page 2 to 0 sets the course icon and title to pressed and the task ones to normal.
		 * Selecting the page already current changes nothing else.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				main_bottom_course_logo.setImageDrawable(getResources().getDrawable(R.drawable.course_pressed));
				main_bottom_course_title.setTextColor(getResources().getColor(R.color.course_bottom_pressed));				
				if (currIndex == 1) {
					main_bottom_intelligence_logo.setImageDrawable(getResources().getDrawable(R.drawable.intelligence_normal));
					main_bottom_intelligence_title.setTextColor(getResources().getColor(R.color.course_bottom_normal));
				} else if (currIndex == 2) {
					main_bottom_task_logo.setImageDrawable(getResources().getDrawable(R.drawable.task_normal));
					main_bottom_task_title.setTextColor(getResources().getColor(R.color.course_bottom_normal));
				}
				break;
			case 1:
				main_bottom_intelligence_logo.setImageDrawable(getResources().getDrawable(R.drawable.intelligence_pressed));
				main_bottom_intelligence_title.setTextColor(getResources().getColor(R.color.course_bottom_pressed));				
				if (currIndex == 0) {
					main_bottom_course_logo.setImageDrawable(getResources().getDrawable(R.drawable.course_normal));
					main_bottom_course_title.setTextColor(getResources().getColor(R.color.course_bottom_normal));
				} else if (currIndex == 2) {
					main_bottom_task_logo.setImageDrawable(getResources().getDrawable(R.drawable.task_normal));
					main_bottom_task_title.setTextColor(getResources().getColor(R.color.course_bottom_normal));
				}
				break;
			case 2:
				main_bottom_task_logo.setImageDrawable(getResources().getDrawable(R.drawable.task_pressed));
				main_bottom_task_title.setTextColor(getResources().getColor(R.color.course_bottom_pressed));				
				if (currIndex == 0) {
					main_bottom_course_logo.setImageDrawable(getResources().getDrawable(R.drawable.course_normal));
					main_bottom_course_title.setTextColor(getResources().getColor(R.color.course_bottom_normal));
				} else if (currIndex == 1) {
					main_bottom_intelligence_logo.setImageDrawable(getResources().getDrawable(R.drawable.intelligence_normal));
					main_bottom_intelligence_title.setTextColor(getResources().getColor(R.color.course_bottom_normal));
				}
				break;
			default:
				break;
			}
			currIndex = position;			
		} 		
	}
	/**
	 * Works with the fixed list main_views instead of creating pages, so the page count is always
	 * the list size.
	 */
	class Main_pagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return main_views.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so a page matches its key
			// only when both are the same object.
			return view==object;
		}
		/**
		 * Adds the stored view to main_viewPager itself rather than to the container argument; the
		 * view must be removed by destroyItem before the pager asks for it again, or addView fails
		 * because it already has a parent.
		 */
		@Override
		public Object instantiateItem(View container,int position){
			View view=main_views.get(position);
			main_viewPager.addView(view);
			return view;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			View view = main_views.get(position);
			main_viewPager.removeView(view);
		}
	}
	/**
	 * The view argument is not read; the fetch thread fills main_courseView through
	 * handler_course.
	 */
	public void main_course(View view) throws Exception {
		Thread thread=new Thread(runnable_course);
		thread.start();//开启线程，从服务器获取数据
	}
	/**
	 * Parallel lists indexed by grid position: entry i holds the id and name of the course shown
	 * in cell i, and the click listener reads both at the clicked position.
	 */
	private List<String> c_id=new ArrayList<String>();
	private List<String> c_name=new ArrayList<String>();
	public class CourseOnItemOnClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent(MainActivity.this,CourseActivity.class);
			intent.putExtra("c_id", c_id.get(position));
			intent.putExtra("c_name", c_name.get(position));
			startActivity(intent);
		}
	}
	private String course_info;
	/**
	 * Runs off the UI thread: it fetches the course list and the user's avatar, then hands both to
	 * handler_course, because views may only be changed on the UI thread.
	 */
	Runnable runnable_course=new Runnable() {
		
		public void run() {
			MainService mainService=new MainService();
			course_info=mainService.getCourse(MainActivity.this);
			img=mainService.getUrlImage(mainService.getMyPhoto(u_userName, MainActivity.this),MainActivity.this);
			Bundle bundle=new Bundle();
			bundle.putString("course_info", course_info);
			bundle.putParcelable("img", img);
			Message msg=new Message();
			msg.setData(bundle);
			MainActivity.this.handler_course.sendMessage(msg);
		}
	};
	/**
	 * Created on the UI thread, so handleMessage runs there. It sets the avatar, binds the side
	 * menu through createMyCenter, then builds the course grid.
	 */
	Handler handler_course=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
			Bundle bundle=msg.getData();
			Bitmap myimg=bundle.getParcelable("img");
			my_center.setImageBitmap(myimg);
			createMyCenter();
			String course_info=bundle.getString("course_info");
			try {
				JSONArray jsonArray=new JSONArray(course_info);
				// Courses get cover images by position, cycling through these 15 drawables. Index
				// 0 gets t0, index 14 gets t14, and index 15 wraps to t0 again through i % 15.
				int imagesResIds[]=new int[]{
						R.drawable.t0,R.drawable.t1,R.drawable.t2,R.drawable.t3,R.drawable.t4,
						R.drawable.t5,R.drawable.t6,R.drawable.t7,R.drawable.t8,R.drawable.t9,
						R.drawable.t10,R.drawable.t11,R.drawable.t12,R.drawable.t13,R.drawable.t14
						};
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject=(JSONObject)jsonArray.get(i);
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("name", imagesResIds[i % imagesResIds.length]);
					map.put("title", "");
					// add(i, ...) inserts at position i, which appends while the lists start
					// empty, keeping them in step with grid positions.
					c_id.add(i, jsonObject.getString("c_id"));
					c_name.add(i, jsonObject.getString("c_name"));
					list.add(map);
				}
				String[] from = {"name","title"};
				SimpleAdapter simpleAdapter=new SimpleAdapter(MainActivity.this, list, R.layout.course_all_list_item, from, new int[]{R.id.course_item, R.id.course_desc});
				GridViewForCourse gridView=(GridViewForCourse) main_courseView.findViewById(R.id.course_all_list);
				gridView.setAdapter(simpleAdapter);
				gridView.setOnItemClickListener(new CourseOnItemOnClickListener());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The share button is wired after the try block, so it works even when the course JSON
			// fails to parse.
			RelativeLayout course_all_share = (RelativeLayout)main_courseView.findViewById(R.id.course_all_share);
			course_all_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flag 1 picks the timeline scene in wechatShare; 0 would send to a chat
					// session.
					wechatShare(1);
				}
			});
		}
	};
	public void main_intelligence(View view) throws Exception {
		Thread thread=new Thread(runnable_intelligence);
		thread.start();//开启线程，从服务器获取数据
	}
	private String intelligence_info;
	/**
	 * Fetches the intelligence post list off the UI thread and passes the raw string to
	 * handler_intelligence.
	 */
	Runnable runnable_intelligence=new Runnable() {
		
		public void run() {
			MainService mainService=new MainService();
			intelligence_info=mainService.getIntelligence(MainActivity.this);
			Bundle bundle=new Bundle();
			bundle.putString("intelligence_info", intelligence_info);
			Message msg=new Message();
			msg.setData(bundle);
			MainActivity.this.handler_intelligence.sendMessage(msg);
		}
	};
	/**
	 * Expects a JSON object with an "intelligence_info" array. Row keys "1" to "10" map in order
	 * to the ten view ids of the list item. A key missing from any row makes getString throw, and
	 * the catch then leaves the list without an adapter.
	 */
	Handler handler_intelligence=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			List<Map<String,Object>> intelligence_list=new ArrayList<Map<String,Object>>();
			Bundle bundle=msg.getData();
			String intelligence_info=bundle.getString("intelligence_info");
			System.out.println(intelligence_info);
			try {
				JSONObject intelligenceObject=new JSONObject(intelligence_info);
				JSONArray jsonArray=intelligenceObject.getJSONArray("intelligence_info");
				MainService mainService=new MainService();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject=(JSONObject)jsonArray.get(i);
					Map<String, Object> map=new HashMap<String, Object>();
					// A non-empty u_photo is treated as a path under the site root and loaded as
					// an image; otherwise the bundled default photo is used.
					if (jsonObject.getString("u_photo")!=null&&!jsonObject.getString("u_photo").equals("")) {
						map.put("1", mainService.getImageFromUrl("http://www.app.example/"+jsonObject.getString("u_photo")));
					}
					else {
						map.put("1", R.drawable.photo);
					}
					if (jsonObject.isNull("u_nickName")) {
						map.put("2", jsonObject.getString("user_name"));
					}
					else {
						map.put("2", jsonObject.getString("u_nickName"));
					}
					// Department and course each appear in brackets only when non-empty. For
					// example, department "A", an empty course and name "N" give "[A]N".
					String u_departMentName="";
					if (jsonObject.getString("u_departMentName")!=null&&!jsonObject.getString("u_departMentName").equals("")) {
						u_departMentName="["+jsonObject.getString("u_departMentName")+"]";
					}
					String inte_course="";
					if (jsonObject.getString("inte_course")!=null&&!jsonObject.getString("inte_course").equals("")) {
						inte_course="["+jsonObject.getString("inte_course")+"]";
					}
					map.put("3", u_departMentName+inte_course+jsonObject.getString("inte_name"));
					map.put("4", "使用"+jsonObject.getString("inte_price")+"积分查看详情");
					map.put("5", "已有"+jsonObject.getString("inte_persons")+"人查看");
					map.put("6", jsonObject.getString("str_inte_beginDate")+"发布");
					map.put("7", R.drawable.intelligence_good);
					map.put("8", jsonObject.getString("inte_praise"));
					map.put("9", R.drawable.comments_reply);
					// The comment count is the fixed text "3" rather than a server value.
					map.put("10", "3");
					intelligence_list.add(map);
				}
				String[] intelligence_from = {"1","2","3","4","5","6","7","8","9","10"};
				SimpleAdapter simpleAdapter=new SimpleAdapter(MainActivity.this, intelligence_list, R.layout.intelligence_list_item, intelligence_from,
						new int[]{R.id.intelligence_photo, R.id.intelligence_username, R.id.intelligence_content, R.id.intelligence_score, 
						R.id.intelligence_number, R.id.intelligence_time, R.id.intelligence_good, R.id.intelligence_good_number,
						R.id.intelligence_comments, R.id.intelligence_comments_number});
				// SimpleAdapter's own binding has no case for a Bitmap, so loaded avatars are set
				// here by hand. Returning false for other values leaves resource ids and text to
				// the default binding.
				simpleAdapter.setViewBinder(new ViewBinder() {

					@Override
					public boolean setViewValue(View view, Object data, String textRepresentation) {
						if(view instanceof CircleImg && data instanceof Bitmap){
			            	CircleImg iv = (CircleImg)view;
			                iv.setImageBitmap((Bitmap)data);
			                return true;
			            }
			            else return false;
					}
				});
				ListView intelligence_listView = (ListView) main_intelligenceView.findViewById(R.id.intelligence_all_listview);
				intelligence_listView.setAdapter(simpleAdapter);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Fills the intelligence list with ten fixed sample rows, using the same key-to-view mapping
	 * as handler_intelligence.
	 */
	public void main_intelligence1(View view) {
		List<Map<String, Object>> intelligence_list=new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 10; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("1", R.drawable.photo);
			map.put("2", "100000000000");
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
		String[] intelligence_from = {"1","2","3","4","5","6","7","8","9","10"};
		SimpleAdapter intelligence_listAdapter=new SimpleAdapter(this, intelligence_list, R.layout.intelligence_list_item, intelligence_from,
				new int[]{R.id.intelligence_photo, R.id.intelligence_username, R.id.intelligence_content, R.id.intelligence_score, 
				R.id.intelligence_number, R.id.intelligence_time, R.id.intelligence_good, R.id.intelligence_good_number,
				R.id.intelligence_comments, R.id.intelligence_comments_number});
		ListView intelligence_listView = (ListView) view.findViewById(R.id.intelligence_all_listview);
		intelligence_listView.setAdapter(intelligence_listAdapter);
	}
	
	/**
	 * Each tab holds its page index; setCurrentItem fires onPageSelected, which updates the tab
	 * colours.
	 */
	class Main_onClickListener implements OnClickListener {
		private int index=0;
        public Main_onClickListener(int i) {
			index=i;
		}
		@Override
		public void onClick(View v) {
			main_viewPager.setCurrentItem(index);
		}
	}	
	/**
	 * Looks up the side-menu widgets and stores them in fields. It is called from handler_course,
	 * so those fields, and the save guard that checks the spinner, stay null until the first
	 * course reply. It then starts the profile fetch that fills them.
	 */
	public void createMyCenter(){
		LinearLayout myCenterLayout=(LinearLayout) this.findViewById(R.id.main_my_center);
		my_center_photo = (CircleImg)myCenterLayout.findViewById(R.id.my_center_photo);
		my_center_photo.setImageBitmap(img);
		my_center_nickname = (EditText)myCenterLayout.findViewById(R.id.my_center_nickname);
		my_center_nickname.setText(u_nickName);
		person_info_improve_account = (TextView)findViewById(R.id.person_info_improve_account);
		person_info_improve_university = (TextView)findViewById(R.id.person_info_improve_university);
		person_info_improve_department = (Spinner)findViewById(R.id.person_info_improve_department);
		person_info_improve_grade = (EditText)findViewById(R.id.person_info_improve_grade);
		person_info_improve_specialty = (EditText)findViewById(R.id.person_info_improve_specialty);
		Thread thread=new Thread(runnable_for_getuserinfo);
		thread.start();
		
		my_center_photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the photo-source popup; its buttons are handled by itemsOnClick.
				menuWindow = new SelectPicPopupWindow(MainActivity.this, itemsOnClick);
		        // 显示窗口
		        menuWindow.showAtLocation((View) MainActivity.this.findViewById(R.id.main), 
		        		Gravity.CENTER | Gravity.BOTTOM, 0, 0); //设置layout在PopupWindow中显示的位置
			}
		});
	}
	/**
	 * Back closes the personal popup when it is flagged as shown and consumes the key; every other
	 * key, and Back with the popup closed, goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && main_my_center_pop_display) {
			main_my_center_pop.dismiss();
			main_my_center_pop_display=false;
		
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	/**
	 * Fetches the profile and the department list with the cached credentials and posts the raw
	 * reply to handler_for_getuserinfo.
	 */
	Runnable runnable_for_getuserinfo=new Runnable() {
		@Override
		public void run() {
			UserInfoService userInfoService=new UserInfoService();
			String result=userInfoService.getUserInfo(u_userName,u_passWord);
			Bundle bundle=new Bundle();
			bundle.putString("userinfoAndDepartinfo", result);
			Message msg=new Message();
			msg.setData(bundle);
			MainActivity.this.handler_for_getuserinfo.sendMessage(msg);
		}
	};
	/**
	 * The department spinner gets its items only after the profile fetch, so a missing spinner or
	 * selection means the profile is not loaded and nothing is sent. Otherwise it copies the
	 * widget values into the u_ fields and posts them to the server.
	 */
	Runnable runnable_for_adduserinfo=new Runnable() {
		@Override
		public void run() {
			if (person_info_improve_department == null || person_info_improve_department.getSelectedItem() == null) {
				return;	//我的信息还没有从服务器加载完，不保存
			}
			UserInfoService userInfoService=new UserInfoService();
			u_nickName = my_center_nickname.getText().toString();
			u_department = person_info_improve_department.getSelectedItem().toString();
			u_grade = person_info_improve_grade.getText().toString();
			u_specialty = person_info_improve_specialty.getText().toString();
			String result=userInfoService.addUserInfo(u_userName, u_nickName, u_department, u_grade, u_specialty, u_university);
			Bundle bundle=new Bundle();
			bundle.putString("userinfoAndDepartinfo", result);
			Message msg=new Message();
			msg.setData(bundle);
			MainActivity.this.handler_for_adduserinfo.sendMessage(msg);
		}
	};
	/**
	 * Expects "userInfo" as an array whose first element is this user, plus a "departmentInfo"
	 * array. It fills the side-menu widgets and builds the department spinner.
	 */
	Handler handler_for_getuserinfo=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle=msg.getData();
			String userinfoAndDepartinfo=bundle.getString("userinfoAndDepartinfo");
			try {
				JSONObject jsonObject=new JSONObject(userinfoAndDepartinfo);
				JSONArray jsonArrayForUserinfo=jsonObject.getJSONArray("userInfo");
				JSONArray jsonArrayForDepartinfo=jsonObject.getJSONArray("departmentInfo");
				JSONObject jsonObjectForUserinfo=jsonArrayForUserinfo.getJSONObject(0);
				my_center_nickname.setText(jsonObjectForUserinfo.getString("u_nickName"));
				person_info_improve_account.setText(jsonObjectForUserinfo.getString("u_userName"));
				person_info_improve_university.setText(jsonObjectForUserinfo.getString("u_univerSityName"));
				person_info_improve_grade.setText(jsonObjectForUserinfo.getString("u_grade"));
				person_info_improve_specialty.setText(jsonObjectForUserinfo.getString("u_specialty"));
				// u_univerSity, not the displayed university name, is stored for later saves.
				u_university = jsonObjectForUserinfo.getString("u_univerSity");
				u_department = jsonObjectForUserinfo.getString("u_departMentName");
				
				// The spinner starts on the user's own department. For example, with departments
				// [A, B, C] and u_department "B", selected becomes 1; with no match it stays 0.
				String[] arr = new String[jsonArrayForDepartinfo.length()];
				int selected = 0;
				for (int i=0; i < jsonArrayForDepartinfo.length(); i++) {
					 arr[i]=jsonArrayForDepartinfo.getJSONObject(i).get("dept_name").toString();
					 if (u_department.equals(arr[i])) selected = i;
				}
				ArrayAdapter<String> dept_adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.personinfo_for_depart, arr);
				person_info_improve_department.setAdapter(dept_adapter);
				person_info_improve_department.setSelection(selected);
				person_info_improve_department.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,int position, long id) {   
						// The spinner passes the view of the chosen row; its text is turned white.
						TextView tv = (TextView) v;  
                        tv.setTextColor(getResources().getColor(R.color.white)); //设置颜色  
						
					}
				
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Receives the save reply; the reply is read but nothing is shown.
	 */
	Handler handler_for_adduserinfo=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle=msg.getData();
			String userinfoAndDepartinfo=bundle.getString("userinfoAndDepartinfo");
		}
	};
	
	/**
	 * Builds a webpage share with the same combined text as title and description and a bundled
	 * thumbnail. The transaction id is the current time in milliseconds, and flag 0 selects a chat
	 * session while any other value selects the timeline.
	 */
	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://mp.weixin.qq.com/s?__biz=MzAwMzU2NDExMA==&mid=206235639&idx=1&sn=0354dd51d794e8c20794d0074d9368a4#rd";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		String watchingText = "我正在“示例”网观看突击视频，它节省了我不少时间！";
		msg.title = watchingText;
		String recommendText = "视频讲的很好，整本书都压缩成90分钟了，还一听就懂！推荐你也试试。至少，先看视频再看课本，也比直接看书省劲得多。";
		msg.title += recommendText;
		
		msg.description = watchingText;
		msg.description += recommendText;
		System.out.println(msg.description);
		Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_for_weixin);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	/**
	 * 裁剪原始的图片
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks a crop activity for a 1:1, 300 by 300 crop. return-data makes the cropped bitmap
		// come back in the result's "data" extra, which setPicToView reads under
		// REQUESTCODE_CUTTING.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

    /**
     * 保存裁剪之后的图片数据
     * @param picdata
     */
	private void setPicToView(Intent picdata) {
		// The cropped bitmap is saved to a file first because the upload thread sends urlpath, not
		// the bitmap. Both avatar views show it at once, before the upload finishes.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(null, photo);
			urlpath = FileUtil.saveFile(this, "temphead.jpg", photo);
			my_center_photo.setImageDrawable(drawable);
			my_center.setImageDrawable(drawable);
			
			// The dialog stays up until the upload handler receives message 0.
			pd = ProgressDialog.show(this, null, "正在上传图片，请稍候...");
			new Thread(uploadImageRunnable).start();
		}
	}
	
	/**
	 * Pick hands the chosen image straight to the crop step; a cancelled pick gives null data,
	 * whose NullPointerException is caught. Camera uses the file it was told to write. The crop
	 * result is applied only when data is present.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUESTCODE_PICK:
			try {
				startPhotoZoom(data.getData());
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		case REQUESTCODE_TAKE:
			if (resultCode != RESULT_OK) {
				break;	//取消了拍照
			}
			// The camera wrote its photo to this external-storage file through EXTRA_OUTPUT in
			// itemsOnClick, so the crop reads the same path.
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/" + IMAGE_FILE_NAME);
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case REQUESTCODE_CUTTING:
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
		// The superclass is called after every request code, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 头像选择弹窗中拍照、相册按钮的点击事件
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		// The popup is dismissed first, so it closes whichever button was pressed.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.takePhotoBtn:
				Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
								.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										IMAGE_FILE_NAME)));
				startActivityForResult(takeIntent, REQUESTCODE_TAKE);
				break;
			case R.id.pickPhotoBtn:
				Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
				pickIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(pickIntent, REQUESTCODE_PICK);
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Sends u_userName as a text field and the cropped avatar as the "file" part of a multipart
	 * POST, using NetUtil to write the parts and the closing boundary. The reply body is kept only
	 * on HTTP 200.
	 */
	Runnable uploadImageRunnable = new Runnable() {
		@Override
		public void run() {
			if (TextUtils.isEmpty(imgUrl)) {
				Toast.makeText(mContext, "还没有设置上传服务器的路径！", Toast.LENGTH_SHORT).show();
				return;
			}
			resultStr = "";	//不沿用上一次上传的结果
			Map<String, String> textParams = new HashMap<String, String>();
			Map<String, File> fileparams = new HashMap<String, File>();
			// 利用HttpURLConnection对象,我们可以从网络中获取网页数据.
			HttpURLConnection conn = null;
			// Declared outside the try so the finally block can close them after any failure.
			OutputStream os = null;
			InputStream is = null;
			try {
				// 创建一个URL对象
				URL url = new URL(imgUrl);
				textParams.put("u_userName", u_userName);
				// 创建文件
				File file = new File(urlpath);
				fileparams.put("file", file);
				// 得到HttpURLConnection对象
				conn = (HttpURLConnection) url.openConnection();
				// 设置连接超时时间为5秒
				conn.setConnectTimeout(5000);
				// 允许输出，设置请求类型为POST类型
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);// Post 请求不能使用缓存
				// 设置请求的头
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("ser-Agent", "Fiddler");
				// The boundary named here has to be the one NetUtil writes between the parts.
				conn.setRequestProperty("Content-Type","multipart/form-data; boundary=--my_boundary--");
				// 获取输出流
				os = conn.getOutputStream();

				DataOutputStream ds = new DataOutputStream(os);
				NetUtil.writeStringParams(textParams, ds);
				NetUtil.writeFileParams(fileparams, ds);
				NetUtil.paramsEnd(ds);

				os.close();
				// 从返回的输入流读取响应信息
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					resultStr = NetUtil.readString(is);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (os != null) os.close();
					if (is != null) is.close();
				} catch (Exception e) {
				}
				if (conn != null) conn.disconnect();
			}
			// Sent after both success and failure, so the progress dialog is always dismissed.
			handler.sendEmptyMessage(0);

		}
	};
	/**
	 * Handles message 0 from the upload. An empty reply shows the failure toast. A "status" of "1"
	 * only builds bitmap options, and any other status shows the success toast. Reply text that is
	 * not valid JSON throws JSONException, which is caught, and no toast is shown.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0: {
					pd.dismiss();
					if (resultStr.equals("")) {
						//没有得到服务器的答复
						Toast.makeText(MainActivity.this, "请求URL失败！", Toast.LENGTH_SHORT).show();
						break;
					}
					JSONObject jsonObj = new JSONObject(resultStr);
					String status = jsonObj.optString("status");
					if (status.equals("1")) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 1;
					} else {
						Toast.makeText(MainActivity.this, "更新头像成功", Toast.LENGTH_SHORT).show();
					}
				}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
	});
}
