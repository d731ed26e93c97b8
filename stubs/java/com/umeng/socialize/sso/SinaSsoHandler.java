// Stand-in for the Umeng social SDK's Sina Weibo sign-in handler, with a stand-in Weibo account.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler() {
        super(SHARE_MEDIA.SINA, 5650, "uid");
    }

    @Override
    protected Map<String, Object> getAccount() {
        Map<String, Object> info = new HashMap<>();
        info.put("uid", "1000000001");
        info.put("screen_name", "新浪用户");
        info.put("gender", "0");
        info.put("profile_image_url", "");
        return info;
    }
}
