/*
 * Collects a feedback message and a contact detail and posts them together with the stored user
 * id. onClick checks both fields, disables the submit view and calls doPost. The base class's
 * response callbacks are overridden here: success shows a thank-you toast, and error or failure
 * enables the submit view again.
 */
package com.renrenia.dayshow.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseActivity;
import com.renrenia.dayshow.constant.Constant;
import com.renrenia.dayshow.constant.Urls;
import com.renrenia.dayshow.http.APIResponse;
import com.renrenia.dayshow.main.DSApplication;
import com.renrenia.dayshow.util.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/** 
 * <p> 功能: 意见反馈</p>  
 */
public class FeedBackActivity extends BaseActivity {
	
	private TextView tv;
	private EditText et_content, et_link;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_feedback);
		
		DSApplication.getInstance().addActivity(this);

		initTitleBar(getString(R.string.personal_feedback), true, false);
		
		initView();
	}

	private void initView() {
		tv = (TextView) findViewById(R.id.tv);
		et_content = (EditText) findViewById(R.id.et_content);
		et_link = (EditText) findViewById(R.id.et_link);
		
		tv.setOnClickListener(this);
	}
	
	@Override
	public void OnSuccessData(APIResponse apiResponse, Integer tag) {
		// Nothing enables the submit view again after a success, so the same screen cannot send
		// the feedback twice.
		super.OnSuccessData(apiResponse, tag);
		showToast("反馈已提交,感谢您的反馈");
	}
	
	@Override
	public void OnErrorData(String code, Integer tag) {
		super.OnErrorData(code, tag);
		// Enabling the view again here and in OnFailureData lets the user retry; the base handler
		// still runs first.
		tv.setEnabled(true);
	}
	
	@Override
	public void OnFailureData(String error, Integer tag) {
		super.OnFailureData(error, tag);
		tv.setEnabled(true);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv:
			// Content is checked before contact, so empty content shakes that field and stops.
			// TextUtils.isEmpty only tests length, so text of spaces passes.
			if (TextUtils.isEmpty(et_content.getText().toString())) {
				showToast("请输入您要反馈的内容");
				YoYo.with(Techniques.Shake).duration(300).playOn(et_content);  
				return;
			}
			if (TextUtils.isEmpty(et_link.getText().toString())) {
				showToast("请输入您的联系方式");
				YoYo.with(Techniques.Shake).duration(300).playOn(et_link);  
				return;
			}
			// The view is disabled before the request, so repeated taps cannot post duplicates
			// while it is in flight.
			tv.setEnabled(false);
			Map<String, String> param = new HashMap<String, String>();
			param.put("userId", SharedPreferencesUtils.getInstance().getString(Constant.USER_ID));
			param.put("contact", et_link.getText().toString());
			param.put("content", et_content.getText().toString());
			doPost(null, param, Urls.REPORT, 0);
			break;
		}
	}
}
