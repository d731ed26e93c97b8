// Stand-in for the Umeng social SDK's WeChat (chat or Moments) handler, with a stand-in WeChat account.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class UMWXHandler extends UMSsoHandler {
    private boolean mShowCompressToast = true;

    /**
     * The app id and secret are ignored here; the real handler uses them to sign in with WeChat.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
        super(SHARE_MEDIA.WEIXIN, 10086, "openid");
    }

    public void setToCircle(boolean toCircle) {
        mPlatform = toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }

    public void showCompressToast(boolean show) {
        mShowCompressToast = show;
    }

    @Override
    protected Map<String, Object> getAccount() {
        Map<String, Object> info = new HashMap<>();
        info.put("openid", "wx0000000001");
        info.put("nickname", "微信用户");
        info.put("sex", "1");
        info.put("headimgurl", "");
        return info;
    }
}
