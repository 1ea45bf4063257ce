package com.cyvorix.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.a.a.a_2;
import com.a.a.b.a.d;
import com.cyvorix.app.R;
import com.cyvorix.app.view.LoadingDialog;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * webview页面
 */
public class LoadWebViewActivity extends SwipeBackActivity  {

    @d(a = R.id.webview)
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
        a_2.a(this);
        htmlUrl = getIntent().getStringExtra("htmlUrl");
        titleName = getIntent().getStringExtra("titleName");
        a(titleName);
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
                    boolean onKey = false;
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                        webView.goBack();
                        onKey = true;
                    }
                    return onKey;

                }
            });
            webView.setWebViewClient(new WebViewClient() {
                //开始加载网页时要做的工作
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    LoadingDialog.create(LoadWebViewActivity.this).show();

                }

                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

                //加载完成时要做的工作
                public void onPageFinished(WebView view, String url) {
                    LoadingDialog.create(LoadWebViewActivity.this).dismiss();

                }

            });
            WebSettings webSettings = webView.getSettings();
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
