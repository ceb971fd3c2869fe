/*
 * Opens the About screen, where the header closes it and each of three text links starts one
 * screen: the usage agreement, the welcome screen or the contact page.
 */
package com.syvetix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PersonInfoAboutActivity extends Activity{
	/*关于我们页面，返回按钮，协议说明，欢迎界面，联系我们*/
	private RelativeLayout btn_person_setup_back;
	private TextView about_us_agreement,about_us_welcome,about_us_link_us;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		
		/*个人中心设置，返回个人中心按钮*/
		btn_person_setup_back = (RelativeLayout)findViewById(R.id.about_us_top);
		// finish() closes this screen and returns to the one that started it.
		btn_person_setup_back.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				PersonInfoAboutActivity.this.finish();
			}
		});
		
		/*使用协议说明*/
		about_us_agreement = (TextView)findViewById(R.id.about_us_agreement);
		about_us_agreement.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each link builds an explicit Intent with setClass and leaves this screen open, so
			// Back returns here.
			Intent intent=new Intent();
			intent.setClass(PersonInfoAboutActivity.this, PersonInfoAboutAgreementActivity.class);
			startActivity(intent);
		}
		});
		
		/*欢迎页面查看*/
		about_us_welcome = (TextView)findViewById(R.id.about_us_welcome);
		about_us_welcome.setOnClickListener(new OnClickListener(){
		
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(PersonInfoAboutActivity.this, WelcomeStartActivity.class);
					startActivity(intent);
				}
		});
		/*查看联系我们页面*/
		about_us_link_us=(TextView)findViewById(R.id.about_us_link_us);
		about_us_link_us.setOnClickListener(new OnClickListener() {
				
				@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(PersonInfoAboutActivity.this, PersonInfoContactActivity.class);
				startActivity(intent);
				}
		});

	}
	

}
