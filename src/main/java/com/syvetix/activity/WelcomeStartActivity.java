/*
 * Launcher screen with two buttons: one starts LoginActivity and the other starts RegistActivity.
 * It never finishes itself, so it stays under either one on the back stack.
 */
package com.syvetix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 启动页面：登录或注册
 */
public class WelcomeStartActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		
		// Each click starts a new activity instance, so repeated taps can stack copies.
		findViewById(R.id.btn_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeStartActivity.this, LoginActivity.class));
			}
		});
		findViewById(R.id.btn_regist).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeStartActivity.this, RegistActivity.class));
			}
		});
	}
}
