/*
 * Configures the app's shared social-share controller for one share. It sets a common image and
 * text, then separate media for WeChat chat, WeChat Moments and Sina Weibo, each with the same
 * content and target link. The WeChat API object on DSApplication is created once and reused,
 * while WeChat handlers for chat and Moments are registered again on every call. The context must
 * be an Activity, because the WeChat handlers cast it.
 */
package com.renrenia.dayshow.util;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.renrenia.dayshow.main.DSApplication;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUtil {
    public static void share(Context context,String content,String imageUrl,String targetUrl) {
        //内容
        DSApplication.shareController.setShareImage(new UMImage(context,imageUrl));
        DSApplication.shareController.setShareContent(content);
        String appID = "YOUR_WECHAT_APP_ID";
        String appSecret = "YOUR_WECHAT_APP_SECRET";
        //创建微信API
        if (DSApplication.api == null) {
            DSApplication.api = WXAPIFactory.createWXAPI(context, null);
        }
        DSApplication.api.registerApp(appID);
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler((Activity) context, appID, appSecret);
        wxHandler.addToSocialSDK();
        wxHandler.showCompressToast(false);
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler((Activity) context, appID, appSecret);
        // This second handler differs from the first only by targeting Moments instead of a chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        wxCircleHandler.showCompressToast(false);
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // 设置分享文字
        weixinContent.setShareContent(content);
        //设置title
        weixinContent.setTitle(content);
        // 设置分享图片
        weixinContent.setShareImage(new UMImage(context, imageUrl));
        //设置分享的目标
        weixinContent.setTargetUrl(targetUrl);
        //给UMController添加分享的媒体
        DSApplication.shareController.setShareMedia(weixinContent);

        // 设置朋友圈分享的内容 （与weixinContent的设置类似）
        CircleShareContent circleMedia = new CircleShareContent();
        UMImage url = new UMImage(context, imageUrl);
        circleMedia.setShareImage(url);
        // 设置朋友圈title
        circleMedia.setTitle(content);
        circleMedia.setShareContent(content);
        circleMedia.setTargetUrl(targetUrl);
        //给UMController添加分享的媒体
        DSApplication.shareController.setShareMedia(circleMedia);

        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
        SinaShareContent sina = new SinaShareContent();
        sinaSsoHandler.addToSocialSDK();
        sina.setShareImage(new UMImage(context,imageUrl));
        sina.setShareContent(content);
        // The Weibo title is fixed rather than taken from content.
        sina.setTitle("补水仪");
        sina.setTargetUrl(targetUrl);
        //设置新浪SSO handler
        DSApplication.shareController.getConfig().setSsoHandler(new SinaSsoHandler());
        DSApplication.shareController.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
        DSApplication.shareController.setShareMedia(sina);

    }

}
