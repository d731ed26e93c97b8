/*
 * Builds and shows custom dialogs: a loading dialog with a circular wave animation, and a
 * phone-binding dialog that requests a verification code and then submits the binding. Both
 * methods write the single static alertDialog, and cancelDlg closes whichever dialog that field
 * holds last, so opening a new dialog redirects later cancelDlg calls to it. The binding dialog's
 * confirm handler opens the loading dialog and posts the request. It closes the loading dialog
 * through cancelDlg on every outcome, and closes the binding dialog itself only on success. A
 * dialog is shown only when the context is an Activity that is not finishing.
 */
package com.renrenia.dayshow.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renrenia.dayshow.R;
import com.renrenia.dayshow.bean.User;
import com.renrenia.dayshow.constant.Constant;
import com.renrenia.dayshow.constant.Urls;
import com.renrenia.dayshow.http.APICallback;
import com.renrenia.dayshow.http.APIClient;
import com.renrenia.dayshow.http.APIResponse;
import com.renrenia.dayshow.main.MainActivity;

import java.util.HashMap;
import java.util.Map;

import me.itangqi.waveloadingview.WaveLoadingView;

/**
 * dialog 自定义
 */
public class DialogUtil {
    /**
     * Countdown for the send-code button: each tick shows the whole seconds left, and finishing
     * restores the button's enabled state, full opacity and original label.
     */
    private static class MyTimer extends CountDownTimer {
        private Context context;
        private TextView tv_send_code;
        public MyTimer(Context context, TextView tv_send_code, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.context = context;
            this.tv_send_code = tv_send_code;
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59998 ms shows "59秒".
            tv_send_code.setText(String.valueOf(millisUntilFinished / 1000) + "秒");
        }

        @Override
        public void onFinish() {
            tv_send_code.setEnabled(true);
            tv_send_code.setAlpha(1.0f);
            tv_send_code.setText(context.getResources().getString(R.string.get_code));
        }
    }
    /**
     * Shared by both show methods; it holds the most recently created dialog even when that dialog
     * was never shown.
     */
    static Dialog alertDialog;

    public static void showDlg(Context mContext) {
       showDlg(mContext,"加载中...");
    }

    public static void showDlg(Context mContext, String text){
        // A new Dialog is made on each call; an earlier dialog that is still open can no longer be
        // reached through cancelDlg.
        alertDialog = new Dialog(mContext, R.style.MyDialog);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        // Touching outside dismisses the dialog, so callers cannot rely on it staying up until
        // cancelDlg.
        alertDialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog, null);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        tv.setText(text);
        //初始化自定义水波纹加载
        WaveLoadingView loading= (WaveLoadingView) view.findViewById(R.id.loading);
        loading.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
        loading.setCenterTitleColor(ContextCompat.getColor(mContext,R.color.white));
        loading.setCenterTitleSize(14);
        loading.setCenterTitle("DayShow");
        loading.setBorderColor(ContextCompat.getColor(mContext,R.color.title_blue));
        loading.setWaveColor(ContextCompat.getColor(mContext, R.color.title_blue));
        loading.setBorderWidth(3);
        // The fill level is a constant 70, not tied to the progress of any task.
        loading.setProgressValue(70);
        loading.setAmplitudeRatio(60);

        alertDialog.getWindow().setContentView(view);
        // For a context that is not an Activity, or for a finishing Activity, the dialog is built
        // and stored but never shown.
        if (mContext instanceof Activity) {
            if (!((Activity) mContext).isFinishing()) {
                alertDialog.show();
            }
        }
    }
    public static void showBindDlg(final Context context){
        alertDialog = new Dialog(context, R.style.MyDialog);
        // Kept apart, because confirming puts the loading dialog into alertDialog.
        final Dialog bindDlg = alertDialog;
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bind, null);

        //输入手机号
        final EditText et_phone = (EditText) view.findViewById(R.id.et_phone);
        //输入验证码
        final EditText et_code = (EditText) view.findViewById(R.id.et_code);
        //获取验证码按钮
        final TextView tv_send_code = (TextView) view.findViewById(R.id.tv_send_code);
        //获取验证码
        tv_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    //判断手机号不能为空
                if(TextUtils.isEmpty(et_phone.getText().toString())){
                    ToastUtil.showToast(context,"请输入要注册的手机号",Toast.LENGTH_SHORT);
                    YoYo.with(Techniques.Shake).duration(300).playOn(et_phone);
                    //判断手机号格式是否正确
                }else if(!et_phone.getText().toString().matches(Constant.TELREGEX)){
                    ToastUtil.showToast(context,"手机号格式不正确！",Toast.LENGTH_SHORT);
                    YoYo.with(Techniques.Shake).duration(300).playOn(et_phone);
                    //发送验证码
                }else{
                    // Disabled before the request so that repeated taps cannot send several codes.
                    // The error and failure callbacks re-enable it, while success leaves it
                    // disabled until the countdown's onFinish.
                    tv_send_code.setEnabled(false);
                    Map<String, String> param = new HashMap<>();
                    param.put("mobile", et_phone.getText().toString());
                    //发送验证码
                    APICallback callback = new APICallback(new APICallback.OnResponseListener() {
                        @Override
                        public void OnSuccessData(APIResponse result, Integer tag) {
                            //开启倒计时
                            MyTimer timer = new MyTimer(context,tv_send_code,60000,1000);
                            // Code entry is unlocked only once the server has accepted the send
                            // request; during the 60-second countdown, which ticks once a second,
                            // the button is dimmed to half opacity.
                            et_code.setEnabled(true);
                            tv_send_code.setAlpha(0.5f);
                            timer.start();
                        }

                        @Override
                        public void OnErrorData(String error, Integer tag) {
                            tv_send_code.setEnabled(true);
                            ToastUtil.showToast(context,error,Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void OnFailureData(String error, Integer tag) {
                            tv_send_code.setEnabled(true);
                            ToastUtil.showToast(context,"网络错误,请确认您的网络",Toast.LENGTH_SHORT);
                        }
                    },0);
                    // Posts the phone number to the send-code endpoint; the result reaches the
                    // listener above with tag 0.
                    APIClient.getInstance().getAPIService(User.class).PostAPI(Urls.SEND_CODE, param, callback);

                }
            }
        });
        //取消
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        //确认
        TextView tv_correct = (TextView) view.findViewById(R.id.tv_correct);
        // Sends no request; only the binding dialog closes.
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消绑定
                bindDlg.cancel();
            }
        });
        tv_correct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From here on alertDialog refers to this loading dialog, so the cancelDlg calls
                // below close it; bindDlg is the binding dialog.
                DialogUtil.showDlg(context);
                Map<String, String> param = new HashMap<>();
                param.put("mobile", et_phone.getText().toString());
                // Besides the typed phone number and code, the binding sends the third-party id
                // and the profile fields stored earlier in SharedPreferences under these Constant
                // keys.
                param.put("openId", SharedPreferencesUtils.getInstance().getString(Constant.THIRD_PART_ID));
                param.put("headPic", SharedPreferencesUtils.getInstance().getString(Constant.USER_AVATER));
                param.put("gender", SharedPreferencesUtils.getInstance().getString(Constant.USER_GENDER));
                param.put("nickname", SharedPreferencesUtils.getInstance().getString(Constant.USER_NICK_NAME));
                param.put("code", et_code.getText().toString());
                APICallback callback = new APICallback(new APICallback.OnResponseListener() {
                    @Override
                    public void OnSuccessData(APIResponse result, Integer tag) {
                        // Reads the user from the response and stores only the phone number
                        // locally.
                        User user = result.data.user;
                        SharedPreferencesUtils.getInstance().putString(Constant.USER_PHONE,user.mobile);
                        ToastUtil.showToast(context,"绑定成功",Toast.LENGTH_SHORT);
                        DialogUtil.cancelDlg();
                        bindDlg.cancel();
                        // MainActivity starts only after both dialogs have been closed.
                        Intent intent = new Intent(context,MainActivity.class);
                        context.startActivity(intent);
                    }

                    @Override
                    public void OnErrorData(String error, Integer tag) {
                        // On a server error the binding dialog stays open, so the user can correct
                        // the input and confirm again.
                        DialogUtil.cancelDlg();
                        ToastUtil.showToast(context,error,Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void OnFailureData(String error, Integer tag) {
                        DialogUtil.cancelDlg();
                        ToastUtil.showToast(context,"网络错误,请确认您的网络",Toast.LENGTH_SHORT);
                    }
                },0);
                // Posts the binding parameters to the login endpoint.
                APIClient.getInstance().getAPIService(User.class).PostAPI(Urls.LOGIN, param, callback);

            }
        });
        alertDialog.getWindow().setContentView(view);
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                alertDialog.show();
            }
        }
    }
    public static void cancelDlg(){
        // Does nothing before any dialog has been created; otherwise it cancels the last one
        // created, whether or not it was shown.
        if(alertDialog!=null){
            alertDialog.cancel();
        }
    }
}
