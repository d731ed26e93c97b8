// Stand-in for the Umeng social SDK's sign-in handler of one platform; it holds that platform's stand-in account.
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

public abstract class UMSsoHandler {
    protected SHARE_MEDIA mPlatform;
    private final int mRequestCode;
    private final String mIdKey;
    private SocializeListeners.UMAuthListener mListener;
    private boolean mAuthorized;

    protected UMSsoHandler(SHARE_MEDIA platform, int requestCode, String idKey) {
        mPlatform = platform;
        mRequestCode = requestCode;
        mIdKey = idKey;
    }

    protected abstract Map<String, Object> getAccount();

    public SHARE_MEDIA getPlatform() {
        return mPlatform;
    }

    public int getRequstCode() {
        return mRequestCode;
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /**
     * Only stores the listener; the real handler starts the platform's sign-in, whose result then
     * comes back through authorizeCallBack.
     */
    public void authorize(SocializeListeners.UMAuthListener listener) {
        mListener = listener;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        SocializeListeners.UMAuthListener listener = mListener;
        if (listener == null || requestCode != mRequestCode) {
            return;
        }
        mListener = null;
        if (resultCode == Activity.RESULT_OK) {
            mAuthorized = true;
            Bundle value = new Bundle();
            value.putString(mIdKey, getAccount().get(mIdKey).toString());
            listener.onComplete(value, mPlatform);
        } else {
            listener.onCancel(mPlatform);
        }
    }

    public Map<String, Object> getPlatformInfo() {
        return mAuthorized ? getAccount() : null;
    }
}
