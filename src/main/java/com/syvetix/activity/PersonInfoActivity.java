/*
 * Only inflates the personal-information layout; no view in it gets a listener here.
 */
package com.syvetix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

public class PersonInfoActivity extends Activity {
	/* 个人信息页面返回、编辑按钮 */
	ImageView btn_person_back, btn_person_edit;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info);
	}

}
