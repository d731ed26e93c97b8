// Stand-in for the Umeng social SDK's configuration: the sign-in handler registered for each platform, SDK-wide.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {
    private static final SocializeConfig sConfig = new SocializeConfig();
    private final Map<SHARE_MEDIA, UMSsoHandler> mHandlers = new HashMap<>();
    private String mSinaCallbackUrl;

    public static SocializeConfig getSocializeConfig() {
        return sConfig;
    }

    public synchronized void setSsoHandler(UMSsoHandler handler) {
        mHandlers.put(handler.getPlatform(), handler);
    }

    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : mHandlers.values()) {
            if (handler.getRequstCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }

    public synchronized UMSsoHandler getSsoHandler(SHARE_MEDIA platform) {
        return mHandlers.get(platform);
    }

    public void setSinaCallbackUrl(String url) {
        mSinaCallbackUrl = url;
    }
}
