/*
 * Signs a user in: each tap on the login image starts a worker thread that sends the entered
 * credentials through LoginService, and the result string returns to the main thread through
 * handler in a Message. On success the result is cached under userinfo, share_count is reset to
 * "0", and MainActivity replaces this screen; otherwise a toast asks for the credentials again.
 */
package com.syvetix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetix.services.LoginService;
import com.syvetix.utils.ACache;

public class LoginActivity extends Activity {

	private TextView username, password;
	private ImageView login;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		username = (TextView)findViewById(R.id.telephone_number);
		password = (TextView)findViewById(R.id.password);
		
		login = (ImageView)findViewById(R.id.login_login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap starts a new thread, so repeated taps send repeated requests.
				Thread thread = new Thread(runnable);
				thread.start();// 开启一个子线程对网络进行操作
			}
		});
        
	}
	Runnable runnable = 
			new Runnable() {
				@Override
				public void run() {
					//启动一个子线程联网登录并获取用户信息
					LoginService loginService = new LoginService();
					// The fields are read when the thread runs, so the request carries the text
					// present at that moment.
					String userinfo = loginService.getUserInfo(username.getText().toString(), password.getText().toString(), LoginActivity.this);
					//将用户信息填充到bundle
			    	Bundle bundle = new Bundle();
			    	bundle.putString("userinfo", userinfo);
			    	Message msg = new Message();
			    	msg.setData(bundle);
			    	//将bundle填充到message
			    	handler.sendMessage(msg);
				}
	};

	/**
	 * Bound to the main thread at construction, so it can show toasts and start activities.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String userinfo = data.getString("userinfo");
			System.out.println(userinfo);
			try{
				// Any result other than the failure text or "" (no answer from the server) counts as a
				// login. A null result throws here and is caught below, so nothing happens.
				if(!userinfo.equals("") && !userinfo.equals("登录失败")){
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					ACache mCache = ACache.get(LoginActivity.this);
					mCache.put("userinfo",userinfo);
					// Each successful login sets the download credits that CourseActivity spends
					// back to zero.
					mCache.put("share_count","0");
					startActivity(intent);
					// Finishing removes the login screen from the back stack once MainActivity
					// starts.
					finish();
				}else{
					Toast.makeText(LoginActivity.this, "用户名或密码错误，请重新输入", Toast.LENGTH_SHORT).show();
				}
			} catch(Exception e){e.printStackTrace();}
		
		}
	};
}
