/*
 * Shows an HTML page bundled in the app's assets in a WebView under a fixed title. The WebView
 * runs with JavaScript, DOM storage and an app cache, loads clicked links inside itself, and shows
 * a loading dialog from the start to the finish of each page load. The back key steps back through
 * the WebView's own history before the key is passed on.
 */
package com.cyvorix.app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.base.BaseFragment;
import com.cyvorix.app.view.LoadingDialog;

public class SafetyGuaranteeFragment extends BaseFragment {

    private View rootView;
    @ViewById(R.id.webview)
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_safety_guarantee, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        ViewInjector.inject(this, rootView);
        setTopBarTitle(rootView, "安全保障");
        // The start page is read from the APK's assets folder rather than from a server.
        loadUrl("file:///android_asset/safe/index.html");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadUrl(String url) {
        try {
            // Focus lets the WebView receive key events, which the back-key listener below depends
            // on.
            webView.requestFocus();
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                }
            });
            webView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                        webView.goBack();
                        handled = true;
                    }
                    // Returns false when there is no page history, so the back key reaches the
                    // normal handling, for example leaving the screen.
                    return handled;
                }
            });
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load every clicked link itself instead of
                    // handing it to another app.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Pairs with the show() call in onPageStarted, so the dialog covers each page
                    // load from start to finish.
                    LoadingDialog.getInstance(SafetyGuaranteeFragment.this.getContext()).dismiss();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    LoadingDialog.getInstance(SafetyGuaranteeFragment.this.getContext()).show();
                }
            });
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            String appCachePath = getActivity().getApplication().getCacheDir().getAbsolutePath();
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCachePath(appCachePath);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Together with setUseWideViewPort, this scales the page out to fit the view's width.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webView.loadUrl(url);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
