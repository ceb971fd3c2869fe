/*
 * Registration screen that collects phone number, password, SMS code and university, with
 * university suggestions fetched from RegistService as the user types. Requesting a code runs
 * getCheckCode on a new thread and keeps the reply in checkcode_return. sendflag blocks repeat
 * requests unless that reply was empty. The register tap checks the fields locally, compares the
 * typed code with checkcode_return, and then calls regist on a thread. handler_regist caches the
 * returned user info with share_count 0 and opens MainActivity. Network work runs on new threads,
 * and view changes from those threads go through a Handler or runOnUiThread.
 */
package com.syvetix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetix.services.RegistService;
import com.syvetix.utils.ACache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 
 * @Description: 注册账号的界面
 */
public class RegistActivity extends Activity {
	ImageView btn_regist;//注册按钮
	private TextView u_userName;// 用户名
	private TextView u_passWord;// 密码
	private TextView verification_code;//验证码
	private AutoCompleteTextView regist_university;//填写所属大学
	private ImageView btn_send_to_phone;//点击生成手机验证码
	private ArrayAdapter<String> university_adapter;
	/**
	 * Backing list for suggestions. Each adapter is built from a copy of it, so clearing this list
	 * does not empty the adapter.
	 */
	private List<String> university_arrayList = new ArrayList<String>();
	/**
	 * Code returned by the server for the last request. It is null until a request finishes, so
	 * the equality check at registration rejects any typed code before then.
	 */
	private String checkcode_return;
	/**
	 * 0 means a code may be requested; 1 means one is pending or was sent.
	 */
	private int sendflag = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		u_userName = (TextView) findViewById(R.id.telephone_number);
		u_passWord = (TextView) findViewById(R.id.password);
		verification_code = (TextView) findViewById(R.id.verification_code);
		regist_university = (AutoCompleteTextView) findViewById(R.id.regist_university);
		btn_send_to_phone = (ImageView) findViewById(R.id.btn_send_to_phone);
		btn_regist = (ImageView) findViewById(R.id.btn_regist_regist);
		//自动匹配大学名称
		 university_adapter = new ArrayAdapter<String>(RegistActivity.this,R.layout.list_item,new ArrayList<String>(university_arrayList));//适配器用自己的列表
		 regist_university.addTextChangedListener(watcher);
		 regist_university.setAdapter(university_adapter);
		 regist_university.setThreshold(0);
		 //点击生成手机验证码
		 btn_send_to_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is set on the UI thread right after starting the request, so a second
				// quick tap shows the toast instead of starting another request.
				if (sendflag == 0) {
					Thread thread_for_checkcode = new Thread(runnable_createcheckcode);
					thread_for_checkcode.start();
					btn_send_to_phone.setImageResource(R.drawable.allready_send_to_phone);
					sendflag = 1;
				}else{ 
					Toast.makeText(RegistActivity.this, "手机验证码已发送", Toast.LENGTH_SHORT).show();
				}

				
			}
		});
		 //点击注册
		 btn_regist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断用户名是否为空
				if ("".equals(u_userName.getText().toString())) {
					Toast.makeText(RegistActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				}else if ("".equals(u_passWord.getText().toString())) {
					Toast.makeText(RegistActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				}else if("".equals(verification_code.getText().toString())){
					Toast.makeText(RegistActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else if (!verification_code.getText().toString().equals(checkcode_return)) {
					Toast.makeText(RegistActivity.this, "验证码不正确", Toast.LENGTH_SHORT).show();
				}else if ("".equals(regist_university.getText().toString())) {
					Toast.makeText(RegistActivity.this, "大学不能为空", Toast.LENGTH_SHORT).show();
				}else{
					Thread thread_regist = new Thread(runnable_regist);
					thread_regist.start();
				}

			}
		});
	}
	
	//获取用户验证码
	Runnable runnable_createcheckcode = new Runnable() {
		
		@Override
		public void run() {
			RegistService registService = new RegistService();
			// Reads the number field when the worker thread runs, so whatever is typed at that
			// moment is what the code is requested for.
			String checkCode = registService.getCheckCode(u_userName.getText().toString());
			// The reply is stored before the empty check. After a failed request the stored code
			// is empty, and the earlier non-empty check on the typed code means it can never
			// match.
			checkcode_return = checkCode;
			if ("".equals(checkCode)) {
				//没有拿到验证码，可以再次获取
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btn_send_to_phone.setImageResource(R.drawable.btn_send_to_phone);
						sendflag = 0;
					}
				});
			}
		}
	};
	
	//注册
	Runnable runnable_regist = new Runnable() {

		@Override
		public void run() {
			RegistService registService = new RegistService();
			// Sends all four fields as typed; the server reply is passed to handler_regist
			// unparsed.
			String userinfo = registService.regist(u_userName.getText().toString(),
					u_passWord.getText().toString(),
					verification_code.getText().toString(),
					regist_university.getText().toString());
			Bundle bundle_regist = new Bundle();
			bundle_regist.putString("userinfo", userinfo);

			Message msg = new Message();
			msg.setData(bundle_regist);
			handler_regist.sendMessage(msg);
		}

	};
	//注册消息队列
	Handler handler_regist = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			String userinfo = bundle.getString("userinfo");
			System.out.println(userinfo);
			try {
				// Only an empty reply or 登录失败 counts as failure. Any other string is cached as
				// userinfo with share_count reset to 0, then MainActivity opens and this screen
				// finishes. A null reply throws inside the try and is only printed.
				if (!userinfo.equals("") && !userinfo.equals("登录失败")) {
					Intent intent = new Intent(
							RegistActivity.this, MainActivity.class);		
					ACache mCache = ACache.get(RegistActivity.this);
					mCache.put("userinfo", userinfo);
					mCache.put("share_count", "0");
					startActivity(intent);
					RegistActivity.this.finish();
					
				} else {
					Toast.makeText(RegistActivity.this,
							"用户名或密码错误，请重新输入", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	
	
	//用于自动填充大学名称
		private TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Every text change starts its own lookup thread. Replies can arrive in any order,
				// and the last one handled decides the suggestions.
				Thread thread_for_university = new Thread(runnable_for_university);
				thread_for_university.start();
			}
		};
		//查询大学信息的多线程
		Runnable runnable_for_university = new Runnable() {

			@Override
			public void run() {
				RegistService registService = new RegistService();
				String university = registService.getUniversity(regist_university.getText()
						.toString());
				    Bundle bundle_for_university = new Bundle();
			        bundle_for_university.putString("university",university);
			        Message msg = new Message();
			        msg.setData(bundle_for_university);
			        handler_university.sendMessage(msg);
			}
			
		};
		//用于显示大学信息的消息循环队列
		Handler handler_university = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
		        String university = bundle.getString("university");
		        try {
					// Expects a JSON array of objects with a value field. A reply that does not
					// parse as an array leaves the current suggestions in place, because clearing
					// only happens after parsing succeeds.
					JSONArray jsonArray = new JSONArray(university);
					university_adapter.clear();
					university_arrayList.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						// Adds names by position, so the list mirrors the reply's order; an array
						// of three objects gives three suggestions in that order.
						university_arrayList.add(i, jsonArray.getJSONObject(i).getString("value"));
					}
					university_adapter.addAll(university_arrayList);		
					university_adapter.notifyDataSetChanged();
					//用于自动对学校进行推荐
					regist_university.setThreshold(0);
					// After the old adapter is refilled, a fresh adapter built from a copy of the
					// list replaces it on the view, and later replies clear and refill that new
					// adapter.
					university_adapter = new ArrayAdapter<String>(RegistActivity.this,R.layout.list_item,new ArrayList<String>(university_arrayList));//适配器用自己的列表
					regist_university.setAdapter(university_adapter);

				} catch (Exception e) {
					e.printStackTrace();
				}		
			}
			
		};
	
	
	
}
