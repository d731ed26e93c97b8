/*
 * Signs a user in with a phone number and password, or opens DynamicPassActivity,
 * RegisterActivity, ForgetPassActivity or a third-party sign-in. A saved login flag sends the user
 * straight to MainActivity and skips this screen. A tap on the login button is checked by
 * canLogin, and then login posts the phone and hashed password. The request callbacks either save
 * the returned profile to shared preferences and open MainActivity, or re-enable the login button
 * for another try. Third-party authorization results come back through onActivityResult.
 */
package com.renrenia.dayshow.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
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
import com.renrenia.dayshow.util.Md5Util;
import com.renrenia.dayshow.util.SharedPreferencesUtils;
import com.renrenia.dayshow.util.ThirdPartUtil;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    private EditText et_account;
    private EditText et_pass;

    private RippleView rv_login;
    private RippleView rv_login_by_pass;

    private TextView tv_forget;

    private TextView tv_register;

    private ImageView iv_sina;
    private ImageView iv_wechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // saveInfo sets this flag to true after a successful login, so a returning user skips this
        // screen. The return keeps the layout from being inflated and the activity from being
        // added to DSApplication.
        if (SharedPreferencesUtils.getInstance().getBoolean(Constant.IS_LOGIN)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.ac_login);
        initView();

        DSApplication.getInstance().addActivity(this);

    }

    private void initView() {

        et_account = (EditText) findViewById(R.id.et_account);

        et_pass = (EditText) findViewById(R.id.et_pass);

        tv_forget = (TextView) findViewById(R.id.tv_forget);

        tv_register = (TextView) findViewById(R.id.tv_register);

        iv_sina = (ImageView) findViewById(R.id.iv_sina);

        iv_wechat = (ImageView) findViewById(R.id.iv_wechat);

        rv_login = (RippleView) findViewById(R.id.rv_login);

        // Login runs from the ripple-complete callback rather than a plain click, so validation
        // and the request start only once the ripple finishes.
        rv_login.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

            @Override
            public void onComplete(RippleView rippleView) {
                if (canLogin())
                    login();
            }
        });

        rv_login_by_pass = (RippleView) findViewById(R.id.rv_login_by_pass);
        rv_login_by_pass.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

            @Override
            public void onComplete(RippleView rippleView) {
                Intent intentMain = new Intent(LoginActivity.this, DynamicPassActivity.class);
                startActivity(intentMain);
            }
        });

        // The activity itself listens for clicks on these four views, and onClick below tells them
        // apart by id.
        tv_register.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        iv_sina.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DSApplication.getInstance().removeActivity(this);
    }

    private void login() {
        // The button stays disabled until a failure or error callback re-enables it, so repeated
        // taps cannot send duplicate login requests. On success the activity finishes instead.
        DialogUtil.showDlg(this);
        rv_login.setEnabled(false);

        Map<String, String> param = new HashMap<String, String>();
        param.put("mobile", et_account.getText().toString());
        // Only the MD5 digest of the password is sent, while the phone number is sent as typed.
        // Tag 0 is the only tag this screen uses, so the callbacks below ignore it.
        param.put("password", Md5Util.md5(et_pass.getText().toString()));
        doPost(User.class, param, Urls.LOGIN, 0);

    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        super.OnSuccessData(apiResponse, tag);

        User user = apiResponse.data.user;
        // Height and weight arrive as decimal text and are stored as whole numbers, truncated
        // toward zero: "170.6" becomes 170.6f, then 170, then "170". Float.valueOf throws on null
        // or non-numeric text, and then saveInfo and the move to MainActivity are skipped.
        user.height = String.valueOf(Float.valueOf(user.height).intValue());
        user.weight = String.valueOf(Float.valueOf(user.weight).intValue());
        saveInfo(user);

        // The progress dialog opened in login is dismissed only after the profile has been saved.
        DialogUtil.cancelDlg();

        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void OnFailureData(String error, Integer tag) {
        super.OnFailureData(error, tag);

        rv_login.setEnabled(true);
    }

    @Override
    public void OnErrorData(String code, Integer tag) {
        super.OnErrorData(code, tag);
        rv_login.setEnabled(true);
    }

    private void saveInfo(User user) {
        // Each field of the returned user is copied into shared preferences. The IS_LOGIN value
        // written here is what onCreate checks on the next launch.
        SharedPreferencesUtils.getInstance().putString(Constant.USER_ID, user.id);
        SharedPreferencesUtils.getInstance().putBoolean(Constant.IS_LOGIN, true);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_GENDER, user.gender);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_HEIGHT, user.height);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_WEIGHT, user.weight);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_SKIN, user.skin);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_YEAR, user.year);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_AVATER, user.avater);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_PHONE, user.mobile);

        SharedPreferencesUtils.getInstance().putString(Constant.USER_NICK_NAME, user.nickname);
    }

    private boolean canLogin() {
        // The checks run in order and stop at the first problem, which gets a toast and a 300 ms
        // shake on the field at fault. The length rule counts characters, so a five-character
        // password such as "abc12" is rejected even though it is not empty.
        boolean result = false;

        if (TextUtils.isEmpty(et_account.getText().toString())) {
            showToast("请输入您的登录账号");
            YoYo.with(Techniques.Shake)
                    .duration(300)
                    .playOn(et_account);
        } else if (TextUtils.isEmpty(et_pass.getText().toString())) {
            showToast("请输入您的登录密码");
            YoYo.with(Techniques.Shake)
                    .duration(300)
                    .playOn(et_pass);
        } else if (et_pass.getText().toString().length() < 6) {
            showToast("请输入至少六位数的密码");
            YoYo.with(Techniques.Shake)
                    .duration(300)
                    .playOn(et_pass);
        } else {
            result = true;
        }


        return result;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Third-party logins start directly and leave intent null. Only the register and
        // forgot-password cases open another screen.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_wechat:
                ThirdPartUtil.loginByWechat(this);
                break;
            case R.id.iv_sina:
                ThirdPartUtil.loginBySina(this);
                break;
            case R.id.tv_register:
                intent = new Intent(this, RegisterActivity.class);
                break;
            case R.id.tv_forget:
                intent = new Intent(this, ForgetPassActivity.class);
                break;
        }

        if (intent != null)
            startActivity(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** 将授权结果交给SSO处理器 */
        UMSsoHandler ssoHandler = DSApplication.mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
