// Stand-in for the Umeng social SDK's service: sign-in, profile and sharing against the registered platform handlers.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
    private static final int STATUS_OK = 200;
    private static final int STATUS_NO_OAUTH = -101;
    private static final int STATUS_NO_CONTENT = -103;

    private final String mDescriptor;
    private final Map<SHARE_MEDIA, BaseShareContent> mContents = new HashMap<>();
    private String mShareContent;
    private UMImage mShareImage;

    UMSocialService(String descriptor) {
        mDescriptor = descriptor;
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setShareImage(UMImage image) {
        mShareImage = image;
    }

    public void setShareMedia(UMImage image) {
        mShareImage = image;
    }

    public void setShareMedia(BaseShareContent content) {
        mContents.put(content.getTargetPlatform(), content);
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        final UMSsoHandler handler = getConfig().getSsoHandler(platform);
        if (handler != null) {
            handler.authorize(listener);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (handler == null) {
                    listener.onError(new SocializeException("no handler registered for " + platform), platform);
                } else {
                    // the platform's sign-in answers at once, as its activity would with RESULT_OK
                    handler.authorizeCallBack(handler.getRequstCode(), Activity.RESULT_OK, null);
                }
            }
        });
    }

    public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        final UMSsoHandler handler = getConfig().getSsoHandler(platform);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                Map<String, Object> info = handler == null ? null : handler.getPlatformInfo();
                listener.onComplete(info == null ? STATUS_NO_OAUTH : STATUS_OK, info);
            }
        });
    }

    /**
     * Nothing is posted anywhere: the status depends only on whether a handler and content for the
     * platform are registered, where the real SDK carries out the share.
     */
    public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        final int status;
        if (getConfig().getSsoHandler(platform) == null) {
            status = STATUS_NO_OAUTH;
        } else {
            status = mContents.containsKey(platform) ? STATUS_OK : STATUS_NO_CONTENT;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(platform, status, new SocializeEntity(mDescriptor));
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
