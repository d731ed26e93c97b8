/*
 * Shows the about screen: it loads its layout, registers itself with the application's activity
 * list and puts the about title in the title bar.
 */
package com.renrenia.dayshow.personal;

import android.os.Bundle;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseActivity;
import com.renrenia.dayshow.main.DSApplication;

public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about);
		
		DSApplication.getInstance().addActivity(this);

		initTitleBar(getString(R.string.personal_about), true, false);
	}
}
