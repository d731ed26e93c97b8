/*
 * Collects a phone number, verification code and password for a new account. sendCode checks the
 * number and posts it to request a code. A successful reply enables the code field and starts a
 * 60-second countdown on the send button, while a failure or error re-enables the button at once.
 * The register tap runs canRegister and then passes the code, number and hashed password to
 * PersonalActivity instead of calling the server here. The agreed flag, toggled by tapping
 * tv_agreed, must be set before registration goes ahead.
 */
package com.renrenia.dayshow.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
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
import com.renrenia.dayshow.personal.PersonalActivity;
import com.renrenia.dayshow.util.Md5Util;
import com.renrenia.dayshow.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {

    private TextView tv_send_code;
    /**
     * This stays null until the first successful code request, and a new timer is created for each
     * such reply.
     */
    private MyTimer timer;
    private EditText et_account;
    private EditText et_code;
    private EditText et_pass;
    private TextView tv_register;

    private TextView tv_agreement;
    private TextView tv_agreed;
    /**
     * Starts false to match the unchecked icon set in initView. The tv_agreed case flips it after
     * swapping the icon.
     */
    private boolean agreed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_register);
        initTitleBarWithBack("注册");
        initView();
        DSApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DSApplication.getInstance().removeActivity(this);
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

        tv_register = (TextView) findViewById(R.id.tv_register);

        tv_agreement = (TextView) findViewById(R.id.tv_agreement);

        tv_agreed = (TextView) findViewById(R.id.tv_agreed);


        tv_agreed.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_send_code.setOnClickListener(this);

        // setCompoundDrawables draws only within bounds already set on the drawable, so the bounds
        // are sized to the icon first.
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.check);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_agreed.setCompoundDrawables(drawable, null, null, null);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_send_code:

                sendCode();

                break;
            case R.id.tv_register:

                if (canRegister())
                    register();

                break;
            case R.id.tv_agreed:

                Drawable drawable;
                // The icon chosen is the opposite of the current state, because agreed is flipped
                // only after the swap.
                if (agreed) {
                    drawable = ContextCompat.getDrawable(this, R.mipmap.check);
                } else {
                    drawable = ContextCompat.getDrawable(this, R.mipmap.check_ok);
                }

                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_agreed.setCompoundDrawables(drawable, null, null, null);
                agreed = !agreed;
                break;
            case R.id.tv_agreement:

                AgreementActivity.actionStart(this, "0");

                break;
        }
    }

    private void register() {
        // No request is made here. The code and phone are passed as typed, and the password only
        // as its MD5 digest.
        PersonalActivity.actionStart(this, et_code.getText().toString(), et_account.getText().toString(), Md5Util.md5(et_pass.getText().toString()));
    }

    private void sendCode() {
        if (TextUtils.isEmpty(et_account.getText().toString())) {

            ToastUtil.showToast(this, "请输入要注册的手机号", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake)
                    .duration(300)
                    .playOn(et_account);
        } else if (!et_account.getText().toString().matches(Constant.TELREGEX)) {
            ToastUtil.showToast(this, "手机号格式不正确！", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake)
                    .duration(300)
                    .playOn(et_account);
        } else {
            // The button is disabled before the request so that taps during the call cannot send a
            // second code request. On success it stays disabled through the whole countdown.
            tv_send_code.setEnabled(false);
            Map<String, String> param = new HashMap<String, String>();
            param.put("mobile", et_account.getText().toString());
            doPost(User.class, param, Urls.SEND_CODE, 0);
        }
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {

        // 60000 ms counted down in 1000 ms steps gives a 60-second wait before another code can be
        // requested.
        timer = new MyTimer(60000, 1000);
        et_code.setEnabled(true);
        // Dimming goes with the disabled state set in sendCode, and onFinish restores both.
        tv_send_code.setAlpha(0.5f);
        timer.start();

    }

    @Override
    public void OnFailureData(String error, Integer tag) {
        super.OnFailureData(error, tag);
        // Without this the button would stay disabled for good, because no countdown was started
        // to re-enable it.
        tv_send_code.setEnabled(true);
    }

    @Override
    public void OnErrorData(String code, Integer tag) {
        super.OnErrorData(code, tag);
        tv_send_code.setEnabled(true);
    }

    private class MyTimer extends CountDownTimer {

        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds the remaining time down, so 42500 ms shows 42 followed by
            // the unit character.
            tv_send_code.setText(String.valueOf(millisUntilFinished / 1000) + "秒");
        }

        @Override
        public void onFinish() {
            tv_send_code.setEnabled(true);
            tv_send_code.setAlpha(1f);
            // Puts back the original label from resources in place of the countdown text.
            tv_send_code.setText(getResources().getString(R.string.send_code));
        }
    }

    private boolean canRegister() {
        // Runs the same number checks as sendCode, then checks the code, the password, the
        // agreement and the password length, in that order. The first failure gets a toast and a
        // 300 ms shake. Because the agreement check comes before the length rule, a five-character
        // password with the box unchecked shows the agreement prompt first.
        boolean result = false;


        if (TextUtils.isEmpty(et_account.getText().toString())) {

            ToastUtil.showToast(this, "请输入要注册的手机号", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake)
                    .duration(300)
                    .playOn(et_account);
        } else if (!et_account.getText().toString().matches(Constant.TELREGEX)) {
            ToastUtil.showToast(this, "手机号格式不正确！", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake)
                    .duration(300)
                    .playOn(et_account);
        } else if (TextUtils.isEmpty(et_code.getText().toString())) {
            ToastUtil.showToast(this, "请输入验证码", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake)
                    .duration(300)
                    .playOn(et_code);
        } else if (TextUtils.isEmpty(et_pass.getText().toString())) {
            ToastUtil.showToast(this, "请输入要设置的密码", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake)
                    .duration(300)
                    .playOn(et_pass);
        } else if (!agreed) {
            ToastUtil.showToast(this, "请您阅读注册协议", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake)
                    .duration(300)
                    .playOn(tv_agreement);
        } else if (et_pass.getText().toString().length() < 6) {
            ToastUtil.showToast(this, "至少设置6位数的密码", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake)
                    .duration(300)
                    .playOn(et_pass);
        } else {
            result = true;
        }

        return result;
    }
}
