/*
 * Shows the fixed usage-agreement layout reached from the About screen, with no handlers.
 */
package com.syvetix.activity;

import android.app.Activity;
import android.os.Bundle;

public class PersonInfoAboutAgreementActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_agreement);
	}

}
