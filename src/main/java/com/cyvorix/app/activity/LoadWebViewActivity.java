/*
 * Shows a web page in a swipe-back activity. The page URL comes from the "htmlUrl" intent extra
 * and the top-bar title from "titleName". A shared loading dialog is shown when each page starts
 * and dismissed when it finishes. While the WebView has focus, the Back key walks back through the
 * web history, and it is left to the activity once there is no history.
 */
package com.cyvorix.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvorix.app.R;
import com.cyvorix.app.view.LoadingDialog;
import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * webview页面
 */
public class LoadWebViewActivity extends SwipeBackActivity  {

    @ViewById(R.id.webview)
    private WebView webView;

    private String htmlUrl;
    private String titleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_webview);
        initArguments();
    }

    private void initArguments() {
        // Injection must run after setContentView and before loadPage, because the annotated
        // webView field stays unset until this call.
        ViewInjector.inject(this);
        // Both extras are read without a null check, so a missing "htmlUrl" reaches loadUrl as
        // null.
        htmlUrl = getIntent().getStringExtra("htmlUrl");
        titleName = getIntent().getStringExtra("titleName");
        setTopBarTitle(titleName);
        loadPage(htmlUrl);
    }

    private void loadPage(String url) {
        try {
            webView.requestFocus();
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                }
            });
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returning false when there is no web history lets the key reach the
                    // activity, which then handles Back normally.
                    boolean handled = false;
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                        webView.goBack();
                        handled = true;
                    }
                    return handled;

                }
            });
            webView.setWebViewClient(new WebViewClient() {
                //开始加载网页时要做的工作
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    // getInstance is called again with the same activity in onPageFinished, so the
                    // dismiss is meant for the dialog shown here. Each page start, redirects
                    // included, calls show again.
                    LoadingDialog.getInstance(LoadWebViewActivity.this).show();

                }

                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false loads every link inside this WebView instead of handing it
                    // to another app.
                    return false;
                }

                //加载完成时要做的工作
                public void onPageFinished(WebView view, String url) {
                    LoadingDialog.getInstance(LoadWebViewActivity.this).dismiss();

                }

            });
            WebSettings webSettings = webView.getSettings();
            // The app cache is stored under the application's own cache directory.
            String appCachePath = getApplication().getCacheDir().getAbsolutePath();
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCachePath(appCachePath);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
