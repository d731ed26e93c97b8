// Stand-in for the Umeng social SDK's platform list (only the platforms the app uses).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, WEIXIN, WEIXIN_CIRCLE
}
