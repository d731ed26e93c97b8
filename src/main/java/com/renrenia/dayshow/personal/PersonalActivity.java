/*
 * Edits the user's gender, weight, height, birth year and skin value, either for a signed-in user
 * or as the last step of registration; the "register" extra set by the two actionStart overloads
 * decides which. onCreate reads the extras, initView wires the rulers and loads starting values,
 * and onWindowFocusChanged scrolls each ruler to its value once. Ruler listeners write each value
 * into a TextView, and updateInfo reads those texts back, with the skin field and gender flag,
 * into a POST map. OnSuccessData stores the returned user in SharedPreferences and leaves the
 * screen, while the failure callbacks only re-enable the commit button.
 */
package com.renrenia.dayshow.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseActivity;
import com.renrenia.dayshow.bean.User;
import com.renrenia.dayshow.constant.Constant;
import com.renrenia.dayshow.constant.Urls;
import com.renrenia.dayshow.http.APIResponse;
import com.renrenia.dayshow.main.DSApplication;
import com.renrenia.dayshow.main.MainActivity;
import com.renrenia.dayshow.util.DensityUtil;
import com.renrenia.dayshow.util.SharedPreferencesUtils;
import com.renrenia.dayshow.view.RulerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人信息
 */
public class PersonalActivity extends BaseActivity {

    private RulerView scaleView_weight;//体重
    private RulerView scaleView_height;//身高
    private RulerView scaleView_birthday;//出生年份
    private RulerView scaleView_skin;//肤质

    private TextView tv_scale_weight;//体重显示
    private TextView tv_scale_height;//身高显示
    private TextView tv_scale_birthday;//出生年份显示
    private TextView tv_scale_skin;//肤质显示
    private TextView tv_commit;//确认按钮

    private ImageView iv_sex;//滑块
    private RelativeLayout rl_sex;//切换按钮
    private ImageView iv_back;//返回键

    /**
     * Background of the gender switch, decoded once in initView. Only its width is used, as the
     * slide distance, and it is recycled in onDestroy.
     */
    Bitmap bitmap;
    private int widthpic = 0;
    /**
     * Starting values for the rulers, loaded by getUserInfo. The rulers never write weight, height
     * or birthday back, but the skin ruler's listener rewrites skin, and updateInfo sends that
     * field as it is.
     */
    private int weight;//体重（kg）
    private int height;//身高（cm）
    private int birthday;//生日（yyyy）
    private int skin;//肤质

    /**
     * Sent by updateInfo as "2" when true and "1" when false.
     */
    private boolean isGirl = true;

    /**
     * Registration credentials, filled only in register mode and passed unchanged to the register
     * request.
     */
    private String code;
    private String mobile;
    private String password;

    /**
     * Cleared on the first window focus so the rulers are positioned only once.
     */
    private boolean isFirst = true;

    /**
     * Opens the screen for an existing user; the id is later sent as userId to the modify
     * endpoint.
     */
    public static void actionStart(Context context, String id) {

        Intent intent = new Intent(context, PersonalActivity.class);
        intent.putExtra("user_id", id);
        intent.putExtra("register", false);
        context.startActivity(intent);
    }

    /**
     * Opens the screen as a registration step; code, mobile and password go into the register
     * request as given.
     */
    public static void actionStart(Context context, String code, String mobile, String password) {

        Intent intent = new Intent(context, PersonalActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("mobile", mobile);
        intent.putExtra("password", password);
        intent.putExtra("register", true);
        context.startActivity(intent);
    }

    private String id;
    private boolean register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_personal);
        DSApplication.getInstance().addActivity(this);
        Intent intent = getIntent();
        // A missing extra counts as false, which is edit mode.
        register = intent.getBooleanExtra("register", false);
        if (!register) {

            id = intent.getStringExtra("user_id");
        } else {

            code = intent.getStringExtra("code");
            mobile = intent.getStringExtra("mobile");
            password = intent.getStringExtra("password");
            DSApplication.getInstance().addActivity(this);
        }
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        if (isFirst) {

            isFirst = false;
            // Each ruler gets the value minus a fixed base, so the defaults 50 kg, 170 cm and 1990
            // all scroll to 20, and skin is passed unchanged. This runs on the first focus gain,
            // after the views have been laid out; the flag keeps later focus changes from
            // resetting the rulers.
            scaleView_weight.smoothScrollTo(weight - 30);
            scaleView_height.smoothScrollTo(height - 150);
            scaleView_birthday.smoothScrollTo(birthday - 1970);
            scaleView_skin.smoothScrollTo(skin);
        }
    }

    private void initView() {

        scaleView_weight = (RulerView) findViewById(R.id.scaleView_weight);
        scaleView_height = (RulerView) findViewById(R.id.scaleView_height);
        scaleView_birthday = (RulerView) findViewById(R.id.scaleView_birthday);
        scaleView_skin = (RulerView) findViewById(R.id.scaleView_skin);
        List<String> listValue = new ArrayList<>();
        // The skin ruler draws these labels instead of numbers.
        listValue.addAll(Arrays.asList(Constant.SKIN_TYPE));
        scaleView_skin.setDrawOnlyText(true, listValue);

        tv_scale_weight = (TextView) findViewById(R.id.tv_scale_weight);
        tv_scale_height = (TextView) findViewById(R.id.tv_scale_height);
        tv_scale_birthday = (TextView) findViewById(R.id.tv_scale_birthday);
        tv_scale_skin = (TextView) findViewById(R.id.tv_scale_skin);
        tv_commit = (TextView) findViewById(R.id.tv_commit);

        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_commit.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        initRuler();
        // getUserInfo must run before setSex and before the first focus change, since both read
        // the loaded fields.
        getUserInfo();
        if (bitmap == null) {

            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.sex_bg);
            // Half of this width, less 10 dp, is the slider's travel in setSex.
            widthpic = bitmap.getWidth();
        }

        if (!register) {

            String sex = SharedPreferencesUtils.getInstance().getString(Constant.USER_GENDER);
            // An empty stored gender, or "2", selects girl, and any other value selects boy. In
            // register mode isGirl keeps its default of true.
            isGirl = TextUtils.isEmpty(sex) || TextUtils.equals(sex, "2");
        }
        setSex();
    }

    /**
     * 获取用户基本信息（身高，体重，肤质，年龄）
     */
    private void getUserInfo() {

        // Each value starts at a default (50 kg, 170 cm, 1990, skin 20). In edit mode a non-empty
        // stored string replaces it, and a stored string that is not a whole number makes
        // Integer.parseInt throw NumberFormatException.
        weight = 50;
        if (!register) {

            String strWeight = SharedPreferencesUtils.getInstance().getString(Constant.USER_WEIGHT);
            if (!TextUtils.isEmpty(strWeight)) {

                weight = Integer.parseInt(strWeight);
            }
        }

        height = 170;
        if (!register) {

            String strHeight = SharedPreferencesUtils.getInstance().getString(Constant.USER_HEIGHT);
            if (!TextUtils.isEmpty(strHeight)) {

                height = Integer.parseInt(strHeight);
            }
        }

        birthday = 1990;
        if (!register) {

            String strBirthday = SharedPreferencesUtils.getInstance().getString(Constant.USER_YEAR);
            if (!TextUtils.isEmpty(strBirthday)) {

                birthday = Integer.parseInt(strBirthday);
            }
        }

        skin = 20;
        if (!register) {

            String strSkin = SharedPreferencesUtils.getInstance().getString(Constant.USER_SKIN);
            if (!TextUtils.isEmpty(strSkin)) {

                skin = Integer.parseInt(strSkin);
            }
        }
    }

    /**
     * 初始化scaleview
     */
    private void initRuler() {

        scaleView_weight.setOnScaleListener(new RulerView.OnScaleListener() {
            @Override
            public void onScaleChanged(int scale) {

                // updateInfo cuts the weight text at the first "k", so "65kg" is sent as "65".
                tv_scale_weight.setText(scale + "kg");
            }
        });
        scaleView_height.setOnScaleListener(new RulerView.OnScaleListener() {
            @Override
            public void onScaleChanged(int scale) {

                // updateInfo cuts this text at the first "c", so "172cm" is sent as "172".
                tv_scale_height.setText(scale + "cm");

            }
        });
        scaleView_birthday.setOnScaleListener(new RulerView.OnScaleListener() {
            @Override
            public void onScaleChanged(int scale) {

                tv_scale_birthday.setText(String.valueOf(scale));
            }
        });
        scaleView_skin.setOnScaleListener(new RulerView.OnScaleListener() {

            @Override
            public void onScaleChanged(int scale) {

                // The field is kept in sync because updateInfo sends it, not the label text.
                skin = scale;
                String text = "";
                // Maps the scale to one of ten labels. 0 gives index 0, 1–5 give 1, 10, 20 and 30
                // give 3, 5 and 7, and 6–15, 16–25 and 26–35 otherwise give 2, 4 and 6. 36–39 give
                // 8, and anything else, such as 40 or a negative scale, gives 9. For example, 12
                // shows SKIN[2] and 20 shows SKIN[5].
                if (skin == 0) {

                    text = Constant.SKIN[0];
                } else if (skin >= 1 && skin <= 5) {

                    text = Constant.SKIN[1];
                } else if (skin >= 6 && skin <= 9 || skin >= 11 && skin <= 15) {

                    text = Constant.SKIN[2];
                } else if (skin == 10) {

                    text = Constant.SKIN[3];
                } else if (skin >= 16 && skin <= 19 || skin >= 21 && skin <= 25) {

                    text = Constant.SKIN[4];
                } else if (skin == 20) {

                    text = Constant.SKIN[5];
                } else if (skin >= 26 && skin <= 29 || skin >= 31 && skin <= 35) {

                    text = Constant.SKIN[6];
                } else if (skin == 30) {

                    text = Constant.SKIN[7];
                } else if (skin >= 36 && skin <= 39) {

                    text = Constant.SKIN[8];
                } else {

                    text = Constant.SKIN[9];
                }
                tv_scale_skin.setText(text);
            }
        });
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Frees the pixels of the background decoded in initView.
        bitmap.recycle();
        DSApplication.getInstance().removeActivity(this);
    }

    private void startAnim(int start, int end, int time) {

        // Moves only along x, from start to end in pixels; setFillAfter keeps the slider at the
        // end position instead of snapping back.
        TranslateAnimation animation = new TranslateAnimation(start, end, 0, 0);
        animation.setDuration(time);
        animation.setFillAfter(true);
        iv_sex.startAnimation(animation);
    }

    @Override
    public void OnSuccessData(APIResponse data, Integer tag) {

        super.OnSuccessData(data, tag);
        User user = data.data.user;
        // Height and weight arrive as decimal strings and are truncated before saving, so "172.6"
        // becomes "172", which getUserInfo can later read with Integer.parseInt.
        user.height = String.valueOf(Float.valueOf(user.height).intValue());
        user.weight = String.valueOf(Float.valueOf(user.weight).intValue());
        saveInfo(user);
        // In register mode the main screen is opened and DSApplication.finishActivity is called;
        // in both modes this screen then finishes.
        if (register) {

            showToast("注册成功");
            startActivity(new Intent(this, MainActivity.class));
            DSApplication.getInstance().finishActivity();
        } else
            showToast("修改成功");
        finish();
    }

    @Override
    public void OnFailureData(String msg, Integer tag) {
        super.OnFailureData(msg, tag);
        // Re-enables the button that updateInfo disabled, so the user can retry.
        tv_commit.setEnabled(true);
    }

    @Override
    public void OnErrorData(String msg, Integer tag) {
        super.OnErrorData(msg, tag);
        tv_commit.setEnabled(true);
    }

    private void saveInfo(User user) {
        if (register) {
            // Only registration stores the new id; in edit mode the stored id stays as it is.
            SharedPreferencesUtils.getInstance().putString(Constant.USER_ID, user.id);
        }
        // Each successful save marks the user as logged in and overwrites the stored profile
        // values that getUserInfo reads next time.
        SharedPreferencesUtils.getInstance().putBoolean(Constant.IS_LOGIN, true);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_GENDER, user.gender);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_YEAR, user.year);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_SKIN, user.skin);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_WEIGHT, user.weight);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_HEIGHT, user.height);
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()) {

            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_commit:
                updateInfo();
                break;
            case R.id.rl_sex:
                isGirl = !isGirl;
                setSex();
                break;
        }
    }

    private void setSex() {
        if (isGirl) {

            iv_sex.setImageResource(R.mipmap.girl);
            // Girl slides from 0 to the offset and boy from the offset back to 0. For a 200 px
            // wide background where 10 dp is 30 px, the offset is 100 − 30 = 70 px.
            startAnim(0, widthpic / 2 - DensityUtil.dip2px(this, 10), 200);
        } else {

            iv_sex.setImageResource(R.mipmap.boy);
            startAnim(widthpic / 2 - DensityUtil.dip2px(this, 10), 0, 200);
        }
    }

    /**
     * 更新用户信息
     */
    private void updateInfo() {

        // Stays disabled until a failure or error callback re-enables it, so repeated taps do not
        // send more requests. On success the screen finishes.
        tv_commit.setEnabled(false);
        Map<String, String> map = new HashMap<>();
        String url;
        // Edit mode sends userId to MODIFY_INFO and register mode sends code, mobile and password
        // to REGISTER; both then add the same profile fields.
        if (!register) {

            map.put("userId", id);
            url = Urls.MODIFY_INFO;
        } else {

            map.put("code", code);
            map.put("mobile", mobile);
            map.put("password", password);
            url = Urls.REGISTER;
        }
        map.put("gender", isGirl ? "2" : "1");
        // Only the ruler listeners set these texts, so an empty text means that ruler has not
        // reported a value and its key is left out.
        if (tv_scale_weight.getText().toString() != null && !tv_scale_weight.getText().toString().equals("")) {

            map.put("weight", tv_scale_weight.getText().toString().substring(0, tv_scale_weight.getText().toString().indexOf("k")));
        }
        if (tv_scale_height.getText().toString() != null && !tv_scale_height.getText().toString().equals("")) {

            map.put("height", tv_scale_height.getText().toString().substring(0, tv_scale_height.getText().toString().indexOf("c")));
        }
        if (tv_scale_birthday.getText().toString() != null && !tv_scale_birthday.getText().toString().equals("")) {

            map.put("year", tv_scale_birthday.getText().toString());
        }
        // Skin is always sent from the field, which holds the loaded value until the ruler reports
        // one.
        map.put("skin", String.valueOf(skin));
        // Tag 0 comes back in the OnSuccessData, OnFailureData and OnErrorData callbacks.
        doPost(User.class, map, url, 0);
    }

}
