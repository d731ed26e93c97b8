/*
 * Resets a forgotten password using a phone number, an SMS code and a new password. The tags are
 * the reverse of the login screen's: 0 is the code request and 1 is the password update. A
 * successful code request starts a 60-second countdown on the send button. A successful update
 * shows a toast and closes the screen. Each request disables its own button, and the failure and
 * error callbacks re-enable it.
 */
package com.renrenia.dayshow.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseActivity;
import com.renrenia.dayshow.bean.User;
import com.renrenia.dayshow.constant.Constant;
import com.renrenia.dayshow.constant.Urls;
import com.renrenia.dayshow.http.APIResponse;
import com.renrenia.dayshow.util.DialogUtil;
import com.renrenia.dayshow.util.Md5Util;
import com.renrenia.dayshow.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ForgetPassActivity extends BaseActivity {
    private EditText et_account;
    private EditText et_pass;
    private EditText et_code;
    private TextView tv_send_code;
    /**
     * Stays null until a code request succeeds; onDestroy checks for that.
     */
    private MyTimer timer;
    private TextView tv_correct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_forget_pass);
        initTitleBarWithBack("忘记密码");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise keep this screen and its views alive.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initView() {
        et_account = (EditText) findViewById(R.id.et_account);
        et_pass = (EditText) findViewById(R.id.et_pass);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_send_code = (TextView) findViewById(R.id.tv_send_code);
        tv_correct = (TextView) findViewById(R.id.tv_correct);

        tv_send_code.setOnClickListener(this);
        tv_correct.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_send_code:
                sendCode();
                break;
            case R.id.tv_correct:
                if (canModify()) {
                    modifyPass();
                }
                break;
        }
    }

    /**
     * Checks run in order: phone present, phone format, code present, password present, then
     * password length of at least six characters. The first failure stops the rest, so "12345"
     * reaches only the length message.
     */
    private boolean canModify() {
        boolean b = false;
        if (TextUtils.isEmpty(et_account.getText().toString())) {
            ToastUtil.showToast(this, "请输入手机号", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_account);

        }else if (!et_account.getText().toString().matches(Constant.TELREGEX)) {
            ToastUtil.showToast(this, "手机号格式不正确！", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_account);

        }else if (TextUtils.isEmpty(et_code.getText().toString())) {
            ToastUtil.showToast(this, "请输入验证码", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_code);

        }else if (TextUtils.isEmpty(et_pass.getText().toString())) {
            ToastUtil.showToast(this, "请输入要设置的密码", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_pass);

        }else if (et_pass.getText().toString().length()<6) {
            ToastUtil.showToast(this, "至少设置6位数的密码", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_pass);

        }else {
            b = true;
        }

        return b;
    }

    private void modifyPass() {
        // A progress dialog shows here, and each result callback cancels it.
        DialogUtil.showDlg(this);
        tv_correct.setEnabled(false);
        Map<String, String> param = new HashMap<>();
        param.put("mobile", et_account.getText().toString());
        // The new password is sent as the output of Md5Util.md5, not as typed.
        param.put("newPassword", Md5Util.md5(et_pass.getText().toString()));
        param.put("code", et_code.getText().toString());
        // Passes no response class; tag 1 marks the password update in the callbacks.
        doPost(null, param, Urls.UPDATE_PASS, 1);
    }

    /**
     * Repeats the first two checks of canModify, then disables the button and posts with tag 0.
     */
    private void sendCode() {
        if (TextUtils.isEmpty(et_account.getText().toString())) {
            ToastUtil.showToast(this, "请输入要注册的手机号", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_account);

        } else if (!et_account.getText().toString().matches(Constant.TELREGEX)) {
            ToastUtil.showToast(this, "手机号格式不正确！", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_account);

        }else {
            tv_send_code.setEnabled(false);
            Map<String, String> param = new HashMap<>();
            param.put("mobile", et_account.getText().toString());
            doPost(User.class, param, Urls.SEND_CODE, 0);
        }
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        // Unlike the failure and error callbacks, this one does not call super first.
        DialogUtil.cancelDlg();
        if (tag == 0) {
            // Code sent: a 60 000 ms countdown ticks every second, and the button stays disabled
            // and at half opacity until onFinish.
            timer = new MyTimer(60000, 1000);
            et_code.setEnabled(true);
            tv_send_code.setAlpha(0.5f);
            timer.start();
        }else {
            ToastUtil.showToast(this, "密码已修改,请前往登录", Toast.LENGTH_SHORT);
            // The update is complete, so the screen closes itself.
            finish();
        }
    }

    @Override
    public void OnFailureData(String error, Integer tag) {
        super.OnFailureData(error, tag);
        DialogUtil.cancelDlg();
        // Tag 0 was the code request, so the send button comes back; otherwise the confirm button
        // does.
        if (tag == 0) {
            tv_send_code.setEnabled(true);
        }else {
            tv_correct.setEnabled(true);
        }
    }

    @Override
    public void OnErrorData(String code, Integer tag) {
        super.OnErrorData(code, tag);
        DialogUtil.cancelDlg();
        if (tag == 0) {
            tv_send_code.setEnabled(true);
        }else {
            tv_correct.setEnabled(true);
        }
    }

    private class MyTimer extends CountDownTimer {

        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 45 300 ms left shows as 45.
            tv_send_code.setText(String.valueOf(millisUntilFinished / 1000)+"秒");
        }

        @Override
        public void onFinish() {
            // Countdown over: another code may be requested, so the button's state, opacity and
            // label are restored.
            tv_send_code.setEnabled(true);
            tv_send_code.setAlpha(1.0f);
            tv_send_code.setText(getResources().getString(R.string.send_code));
        }
    }
}
