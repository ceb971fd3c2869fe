/*
 * Shows the contact page reached from the About screen, whose header bar closes it.
 */
package com.syvetix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

public class PersonInfoContactActivity extends Activity {
	/*关于我们联系我们页面，返回按钮*/
	private RelativeLayout btn_person_setup_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_contact);
		
		//个人中心设置，返回个人中心页面
		btn_person_setup_back = (RelativeLayout)findViewById(R.id.about_us_contact_back);
		// finish() removes this screen from the back stack, returning to whichever screen started
		// it.
		btn_person_setup_back.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				PersonInfoContactActivity.this.finish();
			}
		});
		
	}

}
