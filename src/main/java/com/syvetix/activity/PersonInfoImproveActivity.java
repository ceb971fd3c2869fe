/*
 * Shows the signed-in user's profile and lets them change nickname, department, grade and
 * specialty. onCreate takes the credentials from the launching Intent and starts a background
 * fetch of a JSON payload with user and department data. The raw string goes through
 * handler_for_getuserinfo to the UI thread, which fills the views and builds the department
 * Spinner. Tapping the edit row starts another thread that reads the fields and posts them with
 * the stored university id, and handler_for_adduserinfo shows the result as a toast. Saving
 * depends on loading having finished first, because the Spinner has no items and u_university
 * stays null until then.
 */
package com.syvetix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetix.services.UserInfoService;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonInfoImproveActivity extends Activity{
	private RelativeLayout btn_person_improve_back;// 返回
	private RelativeLayout btn_person_improve_edit;// 修改
	private TextView person_info_improve_nickname; //昵称
	private TextView person_info_improve_account;//账号
	private TextView person_info_improve_university;// 学校
	private Spinner person_info_improve_department;// 系
	private TextView person_info_improve_grade;//年级
	private TextView person_info_improve_specialty;//专业
	private TextView person_info_improve_age;// 年龄
	private TextView person_info_improve_sex;// 性别
	private String u_userName; //用户名
	private String u_passWord; //密码
	private String u_nickName;  //昵称
	private String u_department;   //学院
	private String u_grade;  //年级
	private String u_specialty;  //专业
	/**
	 * University identifier taken from u_univerSity in the load response; it is sent on save
	 * instead of the displayed university name.
	 */
	private String u_university;
	private String u_id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_info_improve);  
        /**
         * android之EditText默认不获取焦点而且软键盘也不弹出.
         */
		this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		
		// Both values come from Intent extras and go straight to getUserInfo, so a missing extra
		// reaches the service as null.
		u_userName = this.getIntent().getStringExtra("u_userName");
		u_passWord = this.getIntent().getStringExtra("u_passWord");
		// The fetch starts before the views below are looked up. This works because its result is
		// applied only in handler_for_getuserinfo, and that handler runs on the main thread after
		// onCreate returns.
		Thread thread_for_getuserinfo = new Thread(runnable_for_getuserinfo);
		thread_for_getuserinfo.start();
		
		person_info_improve_nickname = (TextView) findViewById(R.id.person_info_improve_nickname);
		person_info_improve_account = (TextView) findViewById(R.id.person_info_improve_account);
		person_info_improve_university = (TextView) findViewById(R.id.person_info_improve_university);
		person_info_improve_department = (Spinner) findViewById(R.id.person_info_improve_department);
		person_info_improve_grade = (TextView) findViewById(R.id.person_info_improve_grade);
		person_info_improve_specialty = (TextView) findViewById(R.id.person_info_improve_specialty);
		person_info_improve_age = (TextView) findViewById(R.id.person_info_improve_age);
		person_info_improve_sex = (TextView) findViewById(R.id.person_info_improve_sex);
		btn_person_improve_edit = (RelativeLayout) findViewById(R.id.person_info_improve);
		btn_person_improve_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a new thread, so several taps send several saves.
				new Thread(runnable_for_adduserinfo).start();
			}
		});
	}
	Runnable runnable_for_getuserinfo = new Runnable() {

		@Override
		public void run() {
			// Runs off the UI thread; the response is wrapped in a Bundle and handed to the
			// handler, because views may only be changed on the UI thread.
			UserInfoService userInfoService = new UserInfoService();
			String userinfoAndDepartinfo = userInfoService.getUserInfo(u_userName, u_passWord);
			    Bundle bundle_for_getuserinfo = new Bundle();
		        bundle_for_getuserinfo.putString("userinfoAndDepartinfo",userinfoAndDepartinfo);
		        Message msg_for_getuserinfo = new Message();
		        msg_for_getuserinfo.setData(bundle_for_getuserinfo);
		        handler_for_getuserinfo.sendMessage(msg_for_getuserinfo);	
		}
		
	};

	//用于添加用户信息
	Runnable runnable_for_adduserinfo = new Runnable() {

		@Override
		public void run() {
			// getSelectedItem stays null until handler_for_getuserinfo installs the adapter. That
			// is the same step that sets u_university, so this check also keeps a save from
			// sending a null university.
			if (person_info_improve_department.getSelectedItem() == null) {
				return;	//用户信息还没有从服务器加载完，不保存
			}
			UserInfoService userInfoService = new UserInfoService();
			u_nickName = person_info_improve_nickname.getText().toString();//获取用户昵称
			u_department = person_info_improve_department.getSelectedItem().toString();//获取用户所属系
			u_grade = person_info_improve_grade.getText().toString();//获取用户年级
			u_specialty = person_info_improve_specialty.getText().toString();//获取用户专业
			// u_university is the id captured while loading, not the text shown in
			// person_info_improve_university.
			String userinfoAndDepartinfo = userInfoService.addUserInfo(u_userName, u_nickName, u_department, u_grade, u_specialty, u_university);
			System.out.println(userinfoAndDepartinfo);
			    Bundle bundle_for_adduserinfo = new Bundle();
		        bundle_for_adduserinfo.putString("userinfoAndDepartinfo",userinfoAndDepartinfo);
		        Message msg_for_adduserinfo = new Message();
		        msg_for_adduserinfo.setData(bundle_for_adduserinfo);
		        handler_for_adduserinfo.sendMessage(msg_for_adduserinfo);	
		}
		
	};
	//用于获取用户以及系所信息的消息队列
	Handler handler_for_getuserinfo = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
	        String userinfoAndDepartinfo = bundle.getString("userinfoAndDepartinfo");
	        try {
				// Expects an object with userInfo and departmentInfo arrays, and reads only the
				// first userInfo entry. A parse or missing-key failure jumps to the catch, so
				// fields already set stay filled and later ones keep their layout values.
				JSONObject jsonObject = new JSONObject(userinfoAndDepartinfo);
				JSONArray jsonArrayForUserinfo = jsonObject.getJSONArray("userInfo");
				JSONArray jsonArrayForDepartinfo = jsonObject.getJSONArray("departmentInfo");
				JSONObject jsonObjectForUserinfo = jsonArrayForUserinfo.getJSONObject(0);
				person_info_improve_nickname.setText(jsonObjectForUserinfo.getString("u_nickName"));
				person_info_improve_account.setText(jsonObjectForUserinfo.getString("u_userName"));
				person_info_improve_university.setText(jsonObjectForUserinfo.getString("u_univerSityName"));
				person_info_improve_grade.setText(jsonObjectForUserinfo.getString("u_grade"));
				person_info_improve_specialty.setText(jsonObjectForUserinfo.getString("u_specialty"));
				u_university = jsonObjectForUserinfo.getString("u_univerSity");
				u_department = jsonObjectForUserinfo.getString("u_departMentName");
				// Builds Spinner labels from dept_name and remembers the index matching the user's
				// department. For example, with departments A, B, C and a u_departMentName of B,
				// selected becomes 1. If no name matches, selected stays 0; if a name repeats, the
				// last match wins.
				String[] arr=new String[jsonArrayForDepartinfo.length()];
				int selected = 0;
				for (int i = 0; i < jsonArrayForDepartinfo.length(); i++) {
					arr[i] = jsonArrayForDepartinfo.getJSONObject(i).get("dept_name").toString();
					if (u_department.equals(arr[i])) {
						selected = i;
					}
				}

				ArrayAdapter<String> dept_adapter = new ArrayAdapter<String>(PersonInfoImproveActivity.this,R.layout.personinfo_for_depart,arr);
				person_info_improve_department.setAdapter(dept_adapter);
				// Selecting after setAdapter is needed, because the selection index refers to the
				// new adapter's items.
				person_info_improve_department.setSelection(selected);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
	};
	
	//用于添加用户信息的消息队列
	Handler handler_for_adduserinfo = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
	        String userinfoAndDepartinfo = bundle.getString("userinfoAndDepartinfo");
	        // Only an empty reply counts as failure; any other string, including an error message
	        // from the server, is shown as success.
	        if (userinfoAndDepartinfo.equals("")) {
	        	//服务器没有答复
	        	Toast.makeText(PersonInfoImproveActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
	        	return;
	        }
	        Toast.makeText(PersonInfoImproveActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
		}
		
	};
}
