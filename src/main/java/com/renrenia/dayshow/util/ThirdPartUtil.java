/*
 * Wires the Umeng social SDK for sharing and for Weibo and WeChat sign-in, then turns a platform
 * profile into an app login. initUm builds a login service and a share service once per process
 * and registers the WeChat, WeChat Moments and Sina handlers with their default share content.
 * loginBySina and loginByWechat each run an OAuth step and then a profile fetch on
 * DSApplication.mController, map the profile into a User, and hand it to thirdPartLogin.
 * thirdPartLogin posts the User to the server, stores the returned profile in shared preferences,
 * and then either shows the bind dialog or opens MainActivity.
 */
package com.renrenia.dayshow.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renrenia.dayshow.bean.User;
import com.renrenia.dayshow.constant.Constant;
import com.renrenia.dayshow.constant.Urls;
import com.renrenia.dayshow.http.APICallback;
import com.renrenia.dayshow.http.APIClient;
import com.renrenia.dayshow.http.APIResponse;
import com.renrenia.dayshow.main.DSApplication;
import com.renrenia.dayshow.main.MainActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 描述       ：第三方相关工具类
 */

public class ThirdPartUtil {
    /**
     * Login service created in initUm and configured by initSina; the two login methods below go
     * through DSApplication.mController rather than this field.
     */
    private static UMSocialService mController;
    /**
     * Share service that holds the default text and image; initWX and initSina then each pass
     * platform-specific content to it through setShareMedia.
     */
    private static UMSocialService shareController;

    /**
     * 初始化友盟
     */
    public static void initUm(Context context) {
        // Checking both fields means a later call rebuilds both services if either is missing,
        // while once both are set, repeated calls return without registering handlers again.
        if (mController == null || shareController == null) {
            /**
             * 加载友盟登录
             */
            mController = UMServiceFactory.getUMSocialService("com.umeng.login");

            /**
             * 加载友盟分享
             */
            shareController = UMServiceFactory.getUMSocialService("com.umeng.share");
            // 设置分享内容
            shareController.setShareContent("友盟社会化组件（SDK）让移动应用快速整合社交分享功能，http://www.umeng.com/social");
            // 设置分享图片, 参数2为图片的url地址
            shareController.setShareMedia(new UMImage(context, "http://www.baidu.com/img/bdlogo.png"));

            //初始化微信分享功能
            initWX(context);

            //初始化新版微博分享
            initSina();
        }
    }

    /**
     * 初始化微信分享功能
     *
     * @param context
     */
    private static void initWX(Context context) {

        // initWX is only called from initUm after shareController has been assigned, because the
        // content setup below writes into it.
        String appID = "YOUR_WX_APP_ID";
        String appSecret = "YOUR_WX_APP_SECRET";


        // 添加微信分享
        UMWXHandler wxHandler = new UMWXHandler(context, appID, appSecret);
        // Registering the handler with the SDK is what makes WeChat friend sharing available to
        // the share service.
        wxHandler.addToSocialSDK();

        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(context, appID, appSecret);
        // The second handler uses the same app ID and secret, and setToCircle(true) points it at
        // Moments instead of a friend chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();


        // 设置微信好友分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // 设置分享文字
        weixinContent.setShareContent("来自友盟社会化组件（SDK）让移动应用快速整合社交分享功能，微信");
        // 设置title
        weixinContent.setTitle("友盟社会化分享组件-微信");
        // 设置分享内容跳转URL
        weixinContent.setTargetUrl("你的URL链接");
        // 设置微信好友分享
        shareController.setShareMedia(weixinContent);

        // 设置微信朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        // The Moments content is a separate object from the friend content, so the two targets can
        // carry different text and titles.
        circleMedia.setShareContent("来自友盟社会化组件（SDK）让移动应用快速整合社交分享功能，朋友圈");
        // 设置朋友圈title
        circleMedia.setTitle("友盟社会化分享组件-朋友圈");
        // 设置分享内容跳转URL
        circleMedia.setTargetUrl("你的URL链接");
        // Friend content, Moments content and, in initSina, Weibo content are each handed to the
        // same share service in turn.
        shareController.setShareMedia(circleMedia);
    }

    /**
     * @desc 设置新浪微博功能
     */
    private static void initSina() {
        //设置新浪SSO handler
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        //添加新浪SSO授权
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
        // The second SinaSsoHandler is registered with the SDK itself, separately from the one set
        // on mController's config above; that config call needs initUm to have assigned
        // mController first.
        sinaSsoHandler.addToSocialSDK();

        //新浪微博分享
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareContent("来自友盟社会化组件（SDK）让移动应用快速整合社交分享功能，微信");
        sinaShareContent.setTitle("友盟社会化分享组件-微信");
        sinaShareContent.setTargetUrl("你的URL链接");
        // The Weibo content goes to the same share service as the WeChat content set in initWX.
        shareController.setShareMedia(sinaShareContent);
    }

    /**
     * @desc 新浪微博登录
     * @call 该方法在需要登录的界面调用
     */
    public static void loginBySina(final Activity activity) {
        /**
         * 使用sso授权
         */
        DSApplication.mController.getConfig().setSsoHandler(new SinaSsoHandler());

        /**
         * 设置回调地址
         */
        DSApplication.mController.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");

        /**
         * 第二个参数是指操作的平台,这里的是SINA平台即新浪微博
         */
        DSApplication.mController.doOauthVerify(activity, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
            // Only onComplete acts in this listener; the start, error and cancel callbacks do
            // nothing, so they give the user no message.
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            /**
             * 授权成功后执行的方法实现
             */
            @Override
            public void onComplete(Bundle value, SHARE_MEDIA share_media) {
                /**
                 * 判断授权有没有出错
                 */
                if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {

                    /**
                     * 这个是当授权成功后,要调用的方法 就是获取用户信息
                     */
                    DSApplication.mController.getPlatformInfo(activity, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {

                        @Override
                        public void onStart() {

                        }

                        /**
                         * 获取用户信息成功后执行的方法
                         */
                        @Override
                        public void onComplete(int status, Map<String, Object> info) {
                            // A profile is used only when the status is 200 and the map is
                            // non-null; any other result reaches the log-only branch below.
                            if (status == 200 && info != null) {
                                Toast.makeText(activity, "登录成功.", Toast.LENGTH_SHORT).show();
                                StringBuilder sb = new StringBuilder();
                                Set<String> keys = info.keySet();
                                for (String key : keys) {
                                    // Only the field names go to the TestData log, one per line:
                                    // the values hold the uid and tokens.
                                    sb.append(key + "\r\n");
                                }
                                // The key list is logged at error level under the TestData tag.
                                Log.e("TestData", sb.toString());
                                /**
                                 * 就是获取基本用户信息就可以了
                                 */
                                User user = new User();
                                // Precondition: the map must contain screen_name, gender,
                                // profile_image_url and uid, because each value is dereferenced
                                // with toString.
                                user.nickname = info.get("screen_name").toString();
                                // Weibo gender "1" stays "1", and every other value, for example
                                // "0", becomes "2".
                                if (info.get("gender").toString().equals("1")) {
                                    user.gender = "1";
                                } else {
                                    user.gender = "2";
                                }
                                user.avater = info.get("profile_image_url").toString();
                                // The Weibo uid becomes the openId sent to the server, tagged with
                                // the platform "WEIBO".
                                thirdPartLogin(activity, user, info.get("uid").toString(), "WEIBO");
                            } else {
                                // Unlike the WeChat path, a failed profile fetch here is only
                                // logged and shows no toast.
                                Log.d("TestData", "发生错误：" + status);
                            }
                        }
                    });
                } else {
                    // This branch runs when the bundle is null or its uid is empty.
                    Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA share_media) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        });

    }

    /**
     * Builds the login form from the platform profile, posts it to Urls.LOGIN with tag 0, and
     * handles the server reply in the three callbacks.
     */
    private static void thirdPartLogin(final Activity activity, final User user, final String id, String platform) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("openId", id);
        param.put("headPic", user.avater);
        param.put("gender", user.gender);
        param.put("nickname", user.nickname);
        param.put("platform", platform);

        APIClient.getInstance().getAPIService(User.class).PostAPI(Urls.LOGIN,
                param, new APICallback(new APICallback.OnResponseListener() {
                    @Override
                    public void OnFailureData(String error, Integer tag) {
                        // A transport failure shows a fixed network message; the error text passed
                        // in is not shown.
                        ToastUtil.showToast(activity, "网络错误,请确认您的网络", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
                        // The server's user replaces the local profile here. Height and weight are
                        // truncated to whole numbers, for example "170.5" becomes 170.5f, then
                        // 170, then "170". Null or empty values are left unchanged, but any other
                        // value must parse as a float.
                        User user = apiResponse.data.user;
                        if (user.height != null && !user.height.equals("")) {
                            user.height = String.valueOf(new Float(user.height).intValue());
                        }
                        if (user.weight != null && !user.weight.equals("")) {
                            user.weight = String.valueOf(new Float(user.weight).intValue());
                        }
                        // The profile is stored before the third-party id and before either branch
                        // below runs.
                        saveInfo(user);

                        // The id stored here is the platform id (the Weibo uid or WeChat openid),
                        // not the server's user id.
                        SharedPreferencesUtils.getInstance().putString(Constant.THIRD_PART_ID, id);
                        // Precondition: bind must be non-null. "0" keeps the current activity and
                        // shows the bind dialog; any other value opens MainActivity and finishes
                        // this one.
                        if (user.bind.equals("0")) {
                            DialogUtil.showBindDlg(activity);
                        } else {
                            Intent intent = new Intent(activity, MainActivity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }

                    @Override
                    public void OnErrorData(String code, Integer tag) {
                        // The server's error code is shown directly as the toast text.
                        ToastUtil.showToast(activity, code, Toast.LENGTH_SHORT);
                    }
                }, 0));
    }

    /**
     * Copies the server profile into shared preferences under the Constant keys and marks the
     * session as logged in through a third-party platform.
     */
    private static void saveInfo(User user) {
        SharedPreferencesUtils.getInstance().putString(Constant.USER_ID, user.id);
        SharedPreferencesUtils.getInstance().putBoolean(Constant.IS_LOGIN, true);
        SharedPreferencesUtils.getInstance().putBoolean(Constant.IS_THIRD_LOGIN, true);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_GENDER, user.gender);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_HEIGHT, user.height);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_WEIGHT, user.weight);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_SKIN, user.skin);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_YEAR, user.year);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_AVATER, user.avater);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_PHONE, user.mobile);
        SharedPreferencesUtils.getInstance().putString(Constant.USER_NICK_NAME, user.nickname);
    }

    /**
     * @desc 微信登录
     * @call 该方法在需要登录的界面调用
     */
    public static void loginByWechat(final Activity activity) {
        // 添加微信授权
        UMWXHandler wxHandler = new UMWXHandler(activity, "YOUR_WX_LOGIN_APP_ID", "YOUR_WX_LOGIN_APP_SECRET");
        // A WeChat handler with the login credentials is registered on each call, before the OAuth
        // request that needs it.
        wxHandler.addToSocialSDK();

        // Unlike the Sina flow, onComplete does not check the returned bundle; it goes straight to
        // the profile fetch.
        DSApplication.mController.doOauthVerify(activity, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA share_media) {
                // Only an authorisation error shows a toast; start and cancel do nothing.
                Toast.makeText(activity, "授权错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
                DSApplication.mController.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Precondition: openid must be present in the map, because toString is
                        // called on it before the emptiness check.
                        if (status == 200 && info != null && !TextUtils.isEmpty(info.get("openid").toString())) {
                            Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();

                            StringBuilder sb = new StringBuilder();
                            Set<String> keys = info.keySet();
                            for (String key : keys) {
                                sb.append(key + "\r\n");
                            }
                            Log.e("TestData", sb.toString());

                            /**
                             * 就是获取基本用户信息就可以了
                             */
                            User user = new User();
                            // WeChat profile keys map as follows: nickname to nickname, headimgurl
                            // to avater, and openid to the id.
                            user.nickname = info.get("nickname").toString();
                            // WeChat sex "1" maps to "1" and "0" maps to "2"; any other value
                            // leaves user.gender unassigned.
                            if (info.get("sex").toString().equals("1")) {
                                user.gender = "1";
                            } else if (info.get("sex").toString().equals("0")) {
                                user.gender = "2";
                            }
                            user.avater = info.get("headimgurl").toString();
                            // The openid becomes the openId sent to the server, tagged with the
                            // platform "WEIXIN".
                            thirdPartLogin(activity, user, info.get("openid").toString(), "WEIXIN");
                        } else {
                            Log.d("TestData", "发生错误：" + status);
                            // A failed profile fetch is logged and also shown to the user as an
                            // authorisation failure.
                            ToastUtil.showToast(activity, "授权失败", Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        });
    }
}
