/*
 * actionStart puts the address in the "url" extra, and onCreate loads it into a WebView under a
 * title bar with a back arrow.
 */
package com.renrenia.dayshow.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseActivity;

/**
 * Shows a share template's preview page.
 */
public class PreviewActivity extends BaseActivity {

    /**
     * This is the only shown path that fills the "url" extra.
     */
    public static void actionStart(Context context, String url) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_preview);
        initTitleBarWithBack("预览");
        WebView web_view = (WebView) findViewById(R.id.web_view);
        // With a WebViewClient set, links open inside this WebView instead of being handed to a
        // browser app.
        web_view.setWebViewClient(new WebViewClient());
        // If the activity was started without the extra, this passes null.
        web_view.loadUrl(getIntent().getStringExtra("url"));
    }
}
