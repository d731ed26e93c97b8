/*
 * Drives one measurement page: a dial, two digit readouts and a disc image move together from one
 * shared ValueAnimator, and a status label shows the current phase through its text and a coloured
 * leading drawable. Public methods move the page between phases. These are searching, connected,
 * an indeterminate sweep, a final reading, failure and idle. The host activity is reached through
 * BLEListener when the dial is tapped. When a final-reading animation runs to its end without
 * being cancelled, the page locks the dial, shows the result link and posts the reading with the
 * user id, part type and city. The root view is inflated once and reused, so the view fields stay
 * bound after the first creation.
 */
package com.renrenia.dayshow.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseFragment;
import com.renrenia.dayshow.constant.Constant;
import com.renrenia.dayshow.constant.Urls;
import com.renrenia.dayshow.http.APICallback;
import com.renrenia.dayshow.http.APIClient;
import com.renrenia.dayshow.http.APIResponse;
import com.renrenia.dayshow.test.AdviceActivity;
import com.renrenia.dayshow.util.LocationUtil;
import com.renrenia.dayshow.util.SharedPreferencesUtils;
import com.renrenia.dayshow.util.ToastUtil;
import com.renrenia.dayshow.view.CircleDialView;
import com.renrenia.dayshow.view.DigitTextView;
import com.renrenia.dayshow.view.DiscImageView;

import java.util.HashMap;
import java.util.Map;

public class TestContentFragment extends BaseFragment implements APICallback.OnResponseListener {

    /**
     * Shared by every animation method. startAnimation and setAnimation replace it, and the reset
     * methods cancel it; setAnimation also reads its last value so a new run continues from where
     * the old one stopped.
     */
    private ValueAnimator animator;
    private CircleDialView circleDialView;
    private DigitTextView tvDigitHumidity;
    private DigitTextView tvDigit;
    private TextView tvSeeResult;
    private DiscImageView ivDisc;
    private View view;
    /**
     * Part index given by setType. It is sent with startConnect, uploaded as the part parameter,
     * passed to AdviceActivity and compared with MainActivity.tag.
     */
    private int type;
    private BLEListener bleListener;
    private TextView tv_type;

    /**
     * Sweeps 0 to 20 over 5 seconds as progress while testing. The dial and humidity digit take
     * the raw value, and the other digit and disc take 80 percent of it, so 20 shows as 16.
     */
    public void startAnimation() {
        animator = ValueAnimator.ofInt(0, 20);
        animator.setDuration(5000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                circleDialView.setPercent(value);
                tvDigitHumidity.setPercent(value);
                // The int cast truncates, for example value 7 gives 5.6, shown as 5.
                tvDigit.setPercent((int) (value * 0.8));
                ivDisc.setPercent((int) (value * 0.8));
            }
        });
        animator.start();
        tv_type.setText("检测中");
        Drawable drawable = getResources().getDrawable(R.mipmap.yellow_circle);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_type.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Failure state: zeroes every view and switches the label to the red marker. Unlike
     * initAnimation it leaves the dial's enabled state untouched.
     */
    public void clearAnimation(){
        if(animator != null){
            animator.cancel();
        }
        circleDialView.setPercent(0);
        tvDigitHumidity.setPercent(0);
        tvDigit.setPercent(0);
        ivDisc.setPercent(0);
        tv_type.setText("失败");
        Drawable drawable = getResources().getDrawable(R.mipmap.red_circle);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_type.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Same reset as clearAnimation, but shows the idle state and re-enables the dial so a new
     * connection can be started.
     */
    public void initAnimation(){
        if(animator != null){
            animator.cancel();
        }
        circleDialView.setPercent(0);
        tvDigitHumidity.setPercent(0);
        tvDigit.setPercent(0);
        ivDisc.setPercent(0);
        tv_type.setText("点击连接设备");
        Drawable drawable = getResources().getDrawable(R.mipmap.gray_circle);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_type.setCompoundDrawables(drawable,null,null,null);
        circleDialView.setEnabled(true);
    }

    /**
     * Animates from the previous animator's last value to the final percent over 3 seconds. For
     * example, after startAnimation finished at 20, setAnimation(65) runs 20 to 65, and the digit
     * and disc end at 52. With no earlier animator it starts from 0.
     */
    public void setAnimation(int percent) {
        int now = 0;
        if (animator != null) {
            // getAnimatedValue still returns the last computed value after an animator has ended,
            // so a completed sweep yields its end value.
            now = (int) animator.getAnimatedValue();
            Log.e("now", "" + now);
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(now, percent);
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                circleDialView.setPercent(value);
                tvDigitHumidity.setPercent(value);
                tvDigit.setPercent((int) (value * 0.8));
                ivDisc.setPercent((int) (value * 0.8));
            }
        });
        // ValueAnimator.cancel() also calls onAnimationEnd. When another setAnimation,
        // clearAnimation or initAnimation cancels this animator, the block below and its upload
        // are skipped.
        animator.addListener(new AnimatorListenerAdapter() {
            // Belongs to this one listener instance, so it only records whether this particular
            // animator was cancelled.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (cancelled) return;
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_green_ball);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_type.setCompoundDrawables(drawable, null, null, null);
                tv_type.setText("测试完毕");
                tvSeeResult.setVisibility(View.VISIBLE);
                circleDialView.setEnabled(false);
                // Uploads what the dial and digit view report through getPercent after the last
                // frame, not the raw percent argument.
                upLoadData(circleDialView.getPercent(), tvDigit.getPercent());
            }
        });
        animator.start();
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Network failure for the upload (tag 0) only shows a toast; the page stays in its finished
     * state.
     */
    @Override
    public void OnFailureData(String error, Integer tag) {
        ToastUtil.showToast(getActivity(), "网络错误,请确认您的网络", Toast.LENGTH_SHORT);
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {

    }

    @Override
    public void OnErrorData(String code, Integer tag) {
        ToastUtil.showToast(getActivity(), code, Toast.LENGTH_SHORT);
    }

    /**
     * Implemented by the host activity; type tells it which part the connection is for.
     */
    public interface BLEListener {
        void startConnect(int type);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // bleListener stays null unless the host activity implements BLEListener. Dial taps then
        // only disable the dial.
        if (context instanceof BLEListener) {
            this.bleListener = (BLEListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across onCreateView calls. A reused view must be removed from its old
        // parent first, because a View can only have one parent and adding it again would throw
        // IllegalStateException.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_test_content, container, false);
            initView();
        } else {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check covers calls made before onCreateView has bound the views. The result
        // link is hidden when the activity's tag names a different part than this page.
        if (isVisibleToUser && tvSeeResult != null) {
            if (((MainActivity) getActivity()).tag != type) {
                tvSeeResult.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        circleDialView = (CircleDialView) view.findViewById(R.id.circleDialView);
        tvDigitHumidity = (DigitTextView) view.findViewById(R.id.tv_digit_humidity);
        ivDisc = (DiscImageView) view.findViewById(R.id.iv_disc);
        tvDigit = (DigitTextView) view.findViewById(R.id.tv_digit);
        tvSeeResult = (TextView) view.findViewById(R.id.tv_see_result);
        tv_type = (TextView) view.findViewById(R.id.tv_type);
        // Tapping the disc sets every view to 50 and opens the advice page for this part one
        // second later.
        ivDisc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                circleDialView.setPercent(50);
                tvDigitHumidity.setPercent(50);
                tvDigit.setPercent(50);
                ivDisc.setPercent(50);
                ivDisc.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdviceActivity.actionStart(getActivity(), type);
                    }
                }, 1000);
            }
        });
        // Both clicks are handled in onClick below.
        circleDialView.setOnClickListener(this);
        tvSeeResult.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.circleDialView:
                // The dial stays disabled while connecting. openBLEFailed, initAnimation,
                // initDevice or opening the result re-enable it.
                tvSeeResult.setVisibility(View.INVISIBLE);
                circleDialView.setEnabled(false);
                if (bleListener != null) {
                    bleListener.startConnect(type);
                }
                break;

            case R.id.tv_see_result:
                // The link is only active once a finished reading has made it visible.
                if (tvSeeResult.getVisibility() == View.VISIBLE) {
                    AdviceActivity.actionStart(getActivity(), type);
                    circleDialView.setEnabled(true);
                }
                break;
        }
    }


    /**
     * Only re-enables the dial; the status label keeps whatever it last showed.
     */
    public void openBLEFailed() {
        circleDialView.setEnabled(true);
    }

    /**
     * Builds the form for the measurement upload. The response comes back through the On*Data
     * callbacks with tag 0.
     */
    private void upLoadData(int measureMoisture, int measureGrease) {
        Map<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString(Constant.USER_ID));
        param.put("part", String.valueOf(type));
        param.put("measureMoisture", String.valueOf(measureMoisture));
        param.put("measureGrease", String.valueOf(measureGrease));
        // TextUtils.isEmpty is true for both null and empty, so a missing city falls back to a
        // fixed default city name.
        param.put("address", TextUtils.isEmpty(LocationUtil.city) ? "武汉" : LocationUtil.city);
        APIClient.getInstance().getAPIService(null)
                .PostAPI(Urls.ADD_MEASURE, param, new APICallback(this, 0));
    }

    /**
     * Zeroes the views and shows the searching label. It does not cancel a running animator.
     */
    public void searchEquipment() {
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_green_ball);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_type.setCompoundDrawables(drawable, null, null, null);
        tv_type.setText("搜索中");
        circleDialView.setPercent(0);
        tvDigitHumidity.setPercent(0);
        tvDigit.setPercent(0);
        ivDisc.setPercent(0);
    }

    public void connectedEquipment() {
        tv_type.setText("已连接");
    }

    /**
     * Same idle state as initAnimation but without cancelling the animator.
     */
    public void initDevice(){
        tvDigitHumidity.setPercent(0);
        tvDigit.setPercent(0);
        ivDisc.setPercent(0);
        circleDialView.setPercent(0);
        tv_type.setText("点击连接设备");
        Drawable drawable = getResources().getDrawable(R.mipmap.gray_circle);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_type.setCompoundDrawables(drawable, null, null, null);
        circleDialView.setEnabled(true);
    }
}
