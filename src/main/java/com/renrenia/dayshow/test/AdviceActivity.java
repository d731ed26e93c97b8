/*
 * Shows a skin measurement result for one body part: a profile line (part, gender, age, skin
 * type), two ring gauges and two horizontal scales for moisture and oil, the change against
 * earlier readings and a text verdict. onCreate reads the part and fills the profile and view
 * fields in initView. The first time the window gains focus, when views have measured sizes,
 * getData posts the request. Both reply handlers pass an APIResponse to setData, which fills the
 * texts and stores the latest percentages; readyAnimation then turns those percentages into x
 * positions and slides the scale labels into place.
 */
package com.renrenia.dayshow.test;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseActivity;
import com.renrenia.dayshow.bean.MapData;
import com.renrenia.dayshow.bean.MeasureAdvice;
import com.renrenia.dayshow.constant.Constant;
import com.renrenia.dayshow.constant.Urls;
import com.renrenia.dayshow.http.APIResponse;
import com.renrenia.dayshow.util.DialogUtil;
import com.renrenia.dayshow.util.DensityUtil;
import com.renrenia.dayshow.util.SharedPreferencesUtils;
import com.renrenia.dayshow.view.AnimationTextView;
import com.renrenia.dayshow.view.MyCircleView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AdviceActivity extends BaseActivity {

    /**
     * Set to true only in OnSuccessData; the failure path leaves it false.
     */
    private boolean success;
    /**
     * Intent extra key for the measured part; initView maps 1 and 2 to the hand or face label, and
     * any other value keeps the layout's text.
     */
    public static final String PART = "part";

    public static void actionStart(Context context, int part) {
        Intent intent = new Intent(context, AdviceActivity.class);
        intent.putExtra(PART, part);
        context.startActivity(intent);
    }

    private TextView tv_position, tv_sex, tv_age, tv_skin, tv_frame_water, tv_20, tv_33, tv_46, tv_60, tv_frame_oil, tv_20_bottom
            , tv_33_bottom, tv_46_bottom, tv_60_bottom;
    private ImageView iv_frame_water, iv_frame_oil;
    private MyCircleView cv_water, cv_oil;

    private AnimationTextView tv_water_compare, tv_oil_compare;

    /**
     * Latest moisture and oil readings in percent. In each reply handler setData overwrites both
     * before readyAnimation reads them.
     */
    private float water_percent = 20, oil_percent = 16;

    private int part;
    /**
     * Guards onWindowFocusChanged so the request is posted once, not on every later focus gain.
     */
    private boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_advice);
        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra gives 0, which matches neither branch in initView.
            part = intent.getIntExtra(PART, 0);
        }
        initTitleBarWithRightImage("测试建议", R.mipmap.share);
        initView();
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SharedPreferencesUtils.getInstance().getString(Constant.USER_ID));
        params.put("part", String.valueOf(part));
        // Tag 0 is the only request this screen posts, so the reply handlers do not check the tag.
        doPost(MeasureAdvice.class, params, Urls.ADVICE_MEASURE, 0);
    }

    @Override
    public void OnFailureData(String msg, Integer tag) {
        super.OnFailureData(msg, tag);
        DialogUtil.cancelDlg();
        // On failure, fixed values written here run through the same setData and animation path as
        // a server reply. Compare values carry a leading minus for a drop.
        APIResponse apiResponse = new APIResponse();
        MapData mapData = new MapData();
        MeasureAdvice measureAdvice = new MeasureAdvice();
        measureAdvice.measureGreaseCompare = "-2.75";
        measureAdvice.measureMoistureCompare = "12.9";
        measureAdvice.measureMoistureAve = "36";
        measureAdvice.measureMoistureLast = "32";
        measureAdvice.measureGreaseAve = "27";
        measureAdvice.measureGreaseLast = "26";
        measureAdvice.result = "你的肌肤水分含量不足，本身就是油性肌肤，需要好好补水，稳定的作息时间。";
        mapData.measureAdvice = measureAdvice;
        apiResponse.data = mapData;
        setData(apiResponse);
        // Passes the ring's centre from its measured size and 4 dp in pixels. This needs the view
        // laid out, which the focus-triggered fetch ensures.
        cv_water.setCircleView(cv_water.getWidth() / 2, cv_water.getHeight() / 2, DensityUtil.dip2px(AdviceActivity.this, 4));
        cv_oil.setCircleView(cv_oil.getWidth() / 2, cv_oil.getHeight() / 2, DensityUtil.dip2px(AdviceActivity.this, 4));
        readyAnimation();
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        super.OnSuccessData(apiResponse, tag);
        success = true;
        setData(apiResponse);
        cv_water.setCircleView(cv_water.getWidth() / 2, cv_water.getHeight() / 2, DensityUtil.dip2px(AdviceActivity.this, 4));
        cv_oil.setCircleView(cv_oil.getWidth() / 2, cv_oil.getHeight() / 2, DensityUtil.dip2px(AdviceActivity.this, 4));
        readyAnimation();
    }

    private void setData(APIResponse apiResponse) {
        // A reply without data or measureAdvice throws here before any view is filled.
        final MeasureAdvice measureAdvice = apiResponse.data.measureAdvice;
        TextView tv_averag_water = (TextView) findViewById(R.id.tv_averag_water);
        TextView tv_averag_oil = (TextView) findViewById(R.id.tv_averag_oil);
        TextView tv_water_arrow = (TextView) findViewById(R.id.tv_water_arrow);
        TextView tv_oil_arrow = (TextView) findViewById(R.id.tv_oil_arrow);
        AnimationTextView tv_water_compare = (AnimationTextView) findViewById(R.id.tv_water_compare);
        AnimationTextView tv_oil_compare = (AnimationTextView) findViewById(R.id.tv_oil_compare);
        TextView tv_skin_state = (TextView) findViewById(R.id.tv_skin_state);
        // The average is appended to the text the view already holds, so the layout text acts as a
        // prefix.
        tv_averag_water.setText(tv_averag_water.getText().toString() + measureAdvice.measureMoistureAve);
        tv_averag_oil.setText(tv_averag_oil.getText().toString() + measureAdvice.measureGreaseAve);
        // Any minus switches the arrow to a down arrow and strips the first character, so "-2.75"
        // shows as "2.75%". Without a minus the arrow keeps its layout text.
        if (measureAdvice.measureMoistureCompare.contains("-")) {
            tv_water_arrow.setText("↓");
            measureAdvice.measureMoistureCompare = measureAdvice.measureMoistureCompare.substring(1);
        }
        if (measureAdvice.measureGreaseCompare.contains("-")) {
            tv_oil_arrow.setText("↓");
            measureAdvice.measureGreaseCompare = measureAdvice.measureGreaseCompare.substring(1);
        }
        tv_water_compare.setText(measureAdvice.measureMoistureCompare + "%", true);
        tv_water_compare.setPaintColor(getResources().getColor(R.color.white));
        tv_oil_compare.setText(measureAdvice.measureGreaseCompare + "%", true);
        tv_oil_compare.setPaintColor(getResources().getColor(R.color.white));
        tv_skin_state.setText(measureAdvice.result);
        // The label truncates toward zero, so "32.8" shows 32%, while water_percent keeps 32.8 for
        // placement. A null or non-numeric value throws NumberFormatException.
        tv_frame_water.setText(Float.valueOf(measureAdvice.measureMoistureLast).intValue() + "%");
        water_percent = Float.valueOf(measureAdvice.measureMoistureLast);
        tv_frame_oil.setText(Float.valueOf(measureAdvice.measureGreaseLast).intValue() + "%");
        oil_percent = Float.valueOf(measureAdvice.measureGreaseLast);
        // The ring progress takes the same truncated whole percent as the labels.
        cv_water.setProgress(Float.valueOf(measureAdvice.measureMoistureLast).intValue());
        cv_oil.setProgress(Float.valueOf(measureAdvice.measureGreaseLast).intValue());
        TextView tv_cv_water = (TextView) findViewById(R.id.tv_cv_water);
        TextView tv_cv_oil = (TextView) findViewById(R.id.tv_cv_oil);
        tv_cv_water.setText(Float.valueOf(measureAdvice.measureMoistureLast).intValue() + "%");
        tv_cv_oil.setText(Float.valueOf(measureAdvice.measureGreaseLast).intValue() + "%");
    }



    /**
     * Positions ten labels from measured view geometry. Everything is measured from tv_20's x and
     * the water frame's width, and the oil scale reuses both.
     */
    private void readyAnimation() {
        float width = iv_frame_water.getWidth();
        float tv_20_position = tv_20.getX();
        // Tick labels at one third and two thirds of the frame width are centred on their point by
        // subtracting half their own width.
        float tv_33_position = tv_20_position + 0.333f * width - tv_33.getWidth() / 2;
        float tv_46_position = tv_20_position + 0.666f * width - tv_46.getWidth() / 2;
        // Rightmost x that keeps the value label inside its frame.
        float maxWater = (iv_frame_water.getX() + iv_frame_water.getWidth() - tv_frame_water.getWidth());
        float maxOil = (iv_frame_oil.getX() + iv_frame_oil.getWidth() - tv_frame_oil.getWidth());
        // Maps moisture 20..60 onto the frame width, centred on the label. With tv_20 at x=40,
        // width 400, label width 60 and 32%, x = 40 + (12/40)·400 − 30 = 130, then clamped to
        // frame x..maxWater.
        float waterLocation = tv_20_position + ((water_percent - 20f) / 40f) * width - (tv_frame_water.getWidth() / 2);
        if (waterLocation < iv_frame_water.getX()) {
            waterLocation = iv_frame_water.getX();
        } else if (waterLocation > maxWater) {
            waterLocation = maxWater;
        }
        // Oil maps 16..48 onto the same width. With the numbers above and 26%, x = 40 +
        // (10/32)·400 − 30 = 135.
        float oilLocation = tv_20_position + ((oil_percent - 16f) / 32f) * width - (tv_frame_oil.getWidth() / 2);
        if (oilLocation < iv_frame_oil.getX()) {
            oilLocation = iv_frame_oil.getX();
        } else if (oilLocation > maxOil) {
            oilLocation = maxOil;
        }
        startAnimation(tv_frame_water, 1.0f, waterLocation);
        startAnimation(tv_20, 1.0f, tv_20_position);
        startAnimation(tv_33, 1.0f, tv_33_position);
        startAnimation(tv_46, 1.0f, tv_46_position);
        // The end labels animate back to where the layout already put them.
        startAnimation(tv_60, 1.0f, tv_60.getX());
        startAnimation(tv_frame_oil, 1.0f, oilLocation);
        startAnimation(tv_20_bottom, 1.0f, tv_20_position);
        startAnimation(tv_33_bottom, 1.0f, tv_33_position);
        startAnimation(tv_46_bottom, 1.0f, tv_46_position);
        startAnimation(tv_60_bottom, 1.0f, tv_60_bottom.getX());
        // Redraws the rings so the new progress and centre from the reply handler take effect.
        cv_water.invalidate();
        cv_oil.invalidate();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The right image set in onCreate's title bar opens the share screen.
            case R.id.iv_right_menu:
                ShareAdviceActivity.actionStart(AdviceActivity.this);
                break;
        }
    }


    private void initView() {
        tv_position = (TextView) findViewById(R.id.tv_position);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_skin = (TextView) findViewById(R.id.tv_skin);
        // Part is compared as text, so 1 and 2 pick the hand or face string.
        if (TextUtils.equals(String.valueOf(part), "1")) {
            tv_position.setText(getResources().getString(R.string.tv_hand));
        }else if (TextUtils.equals(String.valueOf(part), "2")){
            tv_position.setText(getResources().getString(R.string.tv_face));
        }
        String gender = "";
        // A stored gender of "1" selects the first label; any other value, including none, selects
        // the second.
        if (TextUtils.equals(SharedPreferencesUtils.getInstance().getString(Constant.USER_GENDER), "1")) {
            gender = "男";
        } else {
            gender = "女";
        }
        tv_sex.setText(gender);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // Age is the current calendar year minus the stored birth year; when no year is stored,
        // the age view keeps its layout text.
        if (SharedPreferencesUtils.getInstance().getString(Constant.USER_YEAR) != null && !SharedPreferencesUtils.getInstance().getString(Constant.USER_YEAR).equals("")) {
            int year = Integer.parseInt(SharedPreferencesUtils.getInstance().getString(Constant.USER_YEAR));
            tv_age.setText(String.valueOf(calendar.get(Calendar.YEAR) - year));
        }
        // Unlike the year, the skin value is parsed without a check, so a missing or non-numeric
        // value throws NumberFormatException.
        int skin = Integer.parseInt(SharedPreferencesUtils.getInstance().getString(Constant.USER_SKIN));
        String skinType = "";
        // Maps the code to one of ten SKIN labels. For example, 12 gives SKIN[2], 20 gives
        // SKIN[5], 30 gives SKIN[7], and 40 or above, or any negative value, falls to SKIN[9].
        if (skin == 0) {
            skinType = Constant.SKIN[0];
        } else if (skin >= 1 && skin <= 5) {
            skinType = Constant.SKIN[1];
        } else if ((skin >= 6 && skin <= 9) || (skin >= 11 && skin <= 15)) {
            skinType = Constant.SKIN[2];
        } else if (skin == 10) {
            skinType = Constant.SKIN[3];
        } else if ((skin >= 16 && skin <= 19) || (skin >= 21 && skin <= 25)) {
            skinType = Constant.SKIN[4];
        } else if (skin == 20) {
            skinType = Constant.SKIN[5];
        } else if ((skin >= 26 && skin <= 29) || (skin >= 31 && skin <= 35)) {
            skinType = Constant.SKIN[6];
        } else if (skin == 30) {
            skinType = Constant.SKIN[7];
        } else if (skin >= 36 && skin <= 39) {
            skinType = Constant.SKIN[8];
        } else {
            skinType = Constant.SKIN[9];
        }
        tv_skin.setText(skinType);
        tv_frame_water = (TextView) findViewById(R.id.tv_frame_water);
        tv_20 = (TextView) findViewById(R.id.tv_20);
        tv_33 = (TextView) findViewById(R.id.tv_33);
        tv_46 = (TextView) findViewById(R.id.tv_46);
        tv_60 = (TextView) findViewById(R.id.tv_60);
        iv_frame_water = (ImageView) findViewById(R.id.iv_frame_water);
        tv_frame_oil = (TextView) findViewById(R.id.tv_frame_oil);
        tv_20_bottom = (TextView) findViewById(R.id.tv_20_bottom);
        tv_33_bottom = (TextView) findViewById(R.id.tv_33_bottom);
        tv_46_bottom = (TextView) findViewById(R.id.tv_46_bottom);
        tv_60_bottom = (TextView) findViewById(R.id.tv_60_bottom);
        iv_frame_oil = (ImageView) findViewById(R.id.iv_frame_oil);
        // These fields must be set here, because the reply handlers and readyAnimation use them
        // without null checks.
        cv_water = (MyCircleView) findViewById(R.id.cv_warter);
        cv_oil = (MyCircleView) findViewById(R.id.cv_oil);
        cv_oil.setEndColor(getResources().getColor(R.color.yellow_oil));
        cv_water.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.green_circle));
        cv_oil.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.yellow_circle));
        tv_water_compare = (AnimationTextView) findViewById(R.id.tv_water_compare);
        tv_oil_compare = (AnimationTextView) findViewById(R.id.tv_oil_compare);
        // setData sets the same colour again through its own lookups of these two views.
        tv_water_compare.setPaintColor(getResources().getColor(android.R.color.white));
        tv_oil_compare.setPaintColor(getResources().getColor(android.R.color.white));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measured sizes place the rings and scales, so the data is asked for once laid out.
        if (hasFocus && first) {
            first = false;
            getData();
        }
    }

    /**
     * Fades the view from 0 to alpha while sliding it from the water frame's left edge to position,
     * over 1000 ms with deceleration. Every row, oil included, is clamped against the water frame.
     */
    private void startAnimation(View view, float alpha, float position) {
        AnimatorSet set = new AnimatorSet();
        // Clamps position between frame x + half the view width and frame x + frame width − 1.5
        // view widths. With frame x=40, frame width 400 and view width 60, the range is 70..350.
        if (position < iv_frame_water.getX() + view.getWidth() / 2) {
            position = iv_frame_water.getX() + view.getWidth() / 2;
        } else if (position > iv_frame_water.getX() + iv_frame_water.getWidth() - (view.getWidth() * 1.5)) {
            position = iv_frame_water.getX() + iv_frame_water.getWidth() - (int) (view.getWidth() * 1.5);
        }
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 0.0f, alpha);
        ObjectAnimator positionAnimation = ObjectAnimator.ofFloat(view, "x", iv_frame_water.getX(), position);
        positionAnimation.setInterpolator(new DecelerateInterpolator());
        set.setDuration(1000);
        set.play(alphaAnimation).with(positionAnimation);
        set.start();
    }
}
