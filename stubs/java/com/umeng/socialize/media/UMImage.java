// Stand-in for the Umeng social SDK's share image (by URL).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }
}
