/*
 * Shows the help screen: it loads the help layout, registers itself with the application's
 * activity list and puts the help title in the title bar.
 */
package com.renrenia.dayshow.personal;

import android.os.Bundle;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseActivity;
import com.renrenia.dayshow.main.DSApplication;

public class HelpActivity extends BaseActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_personal_help);
		
		DSApplication.getInstance().addActivity(this);

		initTitleBar(getString(R.string.personal_help), true, false);
	}
}
