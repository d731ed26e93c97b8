/*
 * Turns an error string into a Chinese message and shows it as a short toast.
 */
package com.renrenia.dayshow.util;

import android.content.Context;
import android.widget.Toast;

public class ErrorUtils {
    public static void showErrorMsg(Context context, String error) {
        // Takes the second underscore-separated part as the code, so "ERR_5" gives 5 and "手机号重复".
        // Without an underscore or a numeric part, the split or the parse throws.
        String errorCodeString = error.split("_")[1];
        String errorMsg = "";
        int errorCodeInt = Integer.valueOf(errorCodeString);
        switch (errorCodeInt) {
            case 1:
                errorMsg = "系统错误";
                break;
            case 2:
                errorMsg = "参数错误";
                break;
            case 3:
                errorMsg = "用户名或密码错误";
                break;
            case 4:
                errorMsg = "openId没有绑定用户";
                break;
            case 5:
                errorMsg = "手机号重复";
                break;
            case 6:
                errorMsg = "手机号不存在";
                break;
            case 7:
                errorMsg = "不能重复提交";
                break;
            case 8:
                errorMsg = "当前用户已绑定此第三方";
                break;
            case 9:
                errorMsg = "验证码发送失败";
                break;
            case 10:
                errorMsg = "验证码不正确";
                break;
            case 11:
                errorMsg = "验证码已过期，请重新发送验证码";
                break;
        }
        // Codes outside 1 to 11 leave errorMsg empty, so an empty toast is shown.
        ToastUtil.showToast(context,errorMsg,Toast.LENGTH_SHORT);

    }
}
