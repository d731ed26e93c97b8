/*
 * Shows a binding-info screen whose mobile-number row opens a centred popup. onCreate loads the
 * layout, wires the row, then builds the popup in initPopupWindow. onClick is registered on the
 * row and on the popup's confirm and cancel buttons, and it either shows the popup or dismisses
 * it. The popupWindow field is shared between these methods, so initPopupWindow must run before
 * any click can arrive.
 */
package com.renrenia.dayshow.personal;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseActivity;
import com.renrenia.dayshow.main.DSApplication;

/** 
 * <p> 功能: 绑定信息</p>  
 */
public class BindInfoActivity extends BaseActivity {
	
	private RelativeLayout rl_bind_mobile;
	private PopupWindow popupWindow;
	private TextView tv_confirm,tv_cancle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_bind_info);
		
		DSApplication.getInstance().addActivity(this);
		
		initTitleBar(getString(R.string.bind_account), true, false);
		initView();
		initPopupWindow();
	}

	private void initView() {
		rl_bind_mobile = (RelativeLayout)findViewById(R.id.rl_bind_mobile);
		rl_bind_mobile.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_bind_mobile:
			// The tapped row only supplies the window to attach to; Gravity.CENTER with zero
			// offsets centres the popup on screen.
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			popupWindow.update();
			break;
		// Confirm and cancel both just dismiss the popup; neither sends any data.
		case R.id.tv_confirm:
			popupWindow.dismiss();
			break;
		case R.id.tv_cancle:
			popupWindow.dismiss();
			break;
		}
	}
	
	/* 初始化弹窗 */
	private void initPopupWindow() {
		View view = View.inflate(this, R.layout.window_bind_mobile,
				null);
		// The null check keeps a single PopupWindow, and the constructor's true argument makes it
		// focusable so it receives key and touch input.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
		}
		popupWindow.setFocusable(true);// 取得焦点 // 注意 要是点击外部空白处弹框消息
										// 那么必须给弹框设置一个背景色 不然是不起作用的
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// 设置点击窗口外边窗口消失
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// INPUT_METHOD_NEEDED lets the soft keyboard open with the popup, and ADJUST_RESIZE
		// resizes the window to make room for it.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The buttons are looked up in the inflated popup view, not the activity layout, because
		// they exist only in the popup.
		tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(this);
		tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(this);
	}
	
}
