/*
 * Signs a user in with a phone number and an SMS code. sendCode and login check the input and post
 * through doPost with tag 1 for a code request and tag 0 for a login. That tag, handed back to
 * OnSuccessData, OnFailureData and OnErrorData, decides what happens next or which button is
 * re-enabled. A successful code request starts a 60-second countdown on the send button. A
 * successful login stores the profile in shared preferences, opens MainActivity and finishes
 * activities through DSApplication.
 */
package com.renrenia.dayshow.user;

import android.content.Intent;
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
import com.renrenia.dayshow.main.DSApplication;
import com.renrenia.dayshow.main.MainActivity;
import com.renrenia.dayshow.util.DialogUtil;
import com.renrenia.dayshow.util.SharedPreferencesUtils;
import com.renrenia.dayshow.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class DynamicPassActivity extends BaseActivity{
    private EditText et_phone;
    private TextView tv_send_code;
    /**
     * Created only after a code request succeeds, so it stays null until then; onDestroy checks
     * for that.
     */
    private MyTimer timer;
    private EditText et_code;
    private TextView tv_login;
    private TextView tv_login_normal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dynamic);
        DSApplication.getInstance().addActivity(this);
        initTitleBarWithRightText(getResources().getString(R.string.login_by_dynamic_pass), getResources().getString(R.string.register));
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
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_send_code = (TextView) findViewById(R.id.tv_send_code);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_login_normal = (TextView) findViewById(R.id.tv_login_normal);

        tv_login.setOnClickListener(this);
        tv_login_normal.setOnClickListener(this);
        tv_send_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_send_code:
                sendCode();
                break;
            case R.id.tv_login:
                if (canLogin()) {
                    login();
                }
                break;
            case R.id.tv_login_normal:
                onBackPressed();
                break;
            case R.id.tv_right:
                Intent intentRegister = new Intent(this, RegisterActivity.class);
                startActivity(intentRegister);
                break;
        }
    }

    /**
     * An empty or badly formatted number only shows a toast and shakes the field. Otherwise the
     * button is disabled until the request ends, so only one code request runs at a time.
     */
    private void sendCode() {
        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            ToastUtil.showToast(this, "请输入要注册的手机号", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_phone);

        } else if (!et_phone.getText().toString().matches(Constant.TELREGEX)) {
            ToastUtil.showToast(this, "手机号格式不正确！", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_phone);

        }else {
            tv_send_code.setEnabled(false);
            Map<String, String> param = new HashMap<>();
            param.put("mobile", et_phone.getText().toString());
            // Tag 1 marks the code request in the result callbacks.
            doPost(User.class, param, Urls.SEND_CODE, 1);
        }
    }

    /**
     * Checks run in a fixed order: phone present, code present, then phone format. The first
     * failure stops the rest, so only one message and one shake appear.
     */
    private boolean canLogin() {
        boolean b = false;
        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            ToastUtil.showToast(this, "手机号不能为空", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_phone);

        }else if (TextUtils.isEmpty(et_code.getText().toString())) {
            ToastUtil.showToast(this, "验证码不能为空", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_code);

        }else if (!et_phone.getText().toString().matches(Constant.TELREGEX)) {
            ToastUtil.showToast(this, "手机号格式不正确！", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(300).playOn(et_phone);
        } else {
            b = true;
        }

        return b;
    }

    private void login() {
        // Disabled so a second login can't start while this one runs. The failure and error
        // callbacks re-enable it.
        tv_login.setEnabled(false);
        Map<String, String> param = new HashMap<>();
        param.put("mobile", et_phone.getText().toString());
        param.put("code", et_code.getText().toString());
        // Tag 0 marks the login in the result callbacks.
        doPost(User.class, param, Urls.DYNAMIC_PASS_LOGIN, 0);
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        super.OnSuccessData(apiResponse, tag);
        if (tag == 0) {
            User user = apiResponse.data.user;
            // The server's values are parsed as floats and truncated to whole numbers, so "170.6"
            // becomes "170". Both fields must hold numeric text, or Float.valueOf throws.
            user.height = String.valueOf(Float.valueOf(user.height).intValue());
            user.weight = String.valueOf(Float.valueOf(user.weight).intValue());
            saveInfo(user);
            DialogUtil.cancelDlg();
            startActivity(new Intent(this, MainActivity.class));
            DSApplication.getInstance().finishActivity();
        }else {
            // Code sent: a 60 000 ms countdown ticks every second. The send button stays disabled
            // and at half opacity until onFinish restores it.
            timer = new MyTimer(60000, 1000);
            et_code.setEnabled(true);
            tv_send_code.setAlpha(0.5f);
            timer.start();
        }
    }

    /**
     * Marks the user as logged in and caches the profile fields under Constant keys. Height and
     * weight arrive here already truncated to whole numbers.
     */
    private void saveInfo(User user) {
        SharedPreferencesUtils.getInstance().putString(Constant.USER_ID, user.id);
        SharedPreferencesUtils.getInstance().putBoolean(Constant.IS_LOGIN, true);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_GENDER, user.gender);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_HEIGHT, user.height);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_WEIGHT, user.weight);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_SKIN, user.skin);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_YEAR, user.year);
    }

    @Override
    public void OnFailureData(String error, Integer tag) {
        super.OnFailureData(error, tag);
        // Re-enables whichever button the failed request disabled, using the same tag mapping as
        // OnSuccessData.
        if (tag == 0) {
            tv_login.setEnabled(true);
        }else {
            tv_send_code.setEnabled(true);
        }

    }

    @Override
    public void OnErrorData(String code, Integer tag) {
        super.OnErrorData(code, tag);
        if (tag == 0) {
            tv_login.setEnabled(true);
        }else {
            tv_send_code.setEnabled(true);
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
