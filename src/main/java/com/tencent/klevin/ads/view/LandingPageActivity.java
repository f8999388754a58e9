/*
 * Loads the clicked ad's landing page URL in a full-screen WebView with JavaScript enabled,
 * setting the view as content before the load starts.
 */
package com.tencent.klevin.ads.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.klevin.ads.bean.AdInfo;

/**
 * The ad's landing page in a WebView (extra "adInfo"), opened by AdClickManager.
 */
public class LandingPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not checked for null: whoever starts this screen must pass the extra, or getLandingPage
        // fails.
        AdInfo adInfo = (AdInfo) getIntent().getSerializableExtra("adInfo");
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内跳转留在本页
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(adInfo.getLandingPage());
    }
}
