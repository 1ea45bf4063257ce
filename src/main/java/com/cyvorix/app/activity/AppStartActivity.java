/*
 * Shows a local HTML loading page in a WebView and then routes the user to the next screen. When
 * the page finishes loading, a task is scheduled to run two seconds later. That task opens the
 * login screen if the logged-out flag is set. Otherwise it opens the gesture unlock screen if the
 * stored login's mobile number has a saved gesture password, and the main screen if not. The
 * pending task is cancelled in onPause and posted again, with the full two-second delay, in
 * onResume. Each route finishes this activity, so Back cannot return to the loading page.
 */
package com.cyvorix.app.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.LoginActivity;
import com.cyvorix.app.activity.myaccount.model.LoginModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.base.BaseActivity;
import com.cyvorix.app.gesture.GesturePassword;
import com.cyvorix.app.gesture.GesturePasswordManager;
import com.cyvorix.app.gesturelock.activity.UnlockGesturePasswordActivity;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.PrefsStore;
import com.cyvorix.app.util.TextFormatter;

/**
 * APP启动loading页面(webview)
 */
public class AppStartActivity extends BaseActivity {

    private WebView webView;
    private GesturePasswordManager gesturePasswordManager;
    private final Handler handler = new Handler();
    /**
     * Stays null until onPageFinished assigns it, so a resume that comes before the page has
     * loaded posts nothing.
     */
    private Runnable openNextTask; // set once the start page has finished
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_start);
        webView = (WebView) findViewById(R.id.web_start);
        // Re-arms the once-per-start open-account check: MainActivity.checkOpenAccount reads this
        // flag, and requestOpenAccountPrompt clears it.
        PrefsStore.put(this, "isCheckOpenAccount", true);
        loadStartPage("file:///android_asset/welcome/startloading.html");
        // The manager is created after the load has started, but openNextScreen can only use it
        // later, because the page-finished callback runs on the main thread after onCreate
        // returns.
        gesturePasswordManager = new GesturePasswordManager(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadStartPage(String url) {
        try {
            webView.requestFocus();
            webView.setWebViewClient(new WebViewClient() {
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }
                // Returning false keeps every link inside this WebView.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
                public void onPageFinished(WebView view, String url) {
                    // The assignment and the post happen together, so onPause and onResume can
                    // cancel and re-post this same Runnable. If the activity is paused and
                    // resumed, the two seconds start again from the resume.
                    handler.postDelayed(openNextTask = new Runnable() {
                        @Override
                        public void run() {
                            openNextScreen();
                        }
                    }, 2000);
                }

            });
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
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

    @Override
    protected void onResume() {
        super.onResume();
        if (openNextTask != null) {
            handler.postDelayed(openNextTask, 2000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(openNextTask);
    }

    private void openNextScreen() {
        LoginModel mLoginModel = MyApplication.getInstance().getLoginModel();
        GesturePassword mGesturePassword = null;
        if (mLoginModel != null) {
            mGesturePassword = gesturePasswordManager.findByPhoneNo(mLoginModel.getMobile());
        }
        // The logged-out flag is checked first, so it wins even when a gesture password exists for
        // the stored mobile number.
        if ((boolean) PrefsStore.get(this, "loginOut_SharedPreferences", false)) {
            Bundle mBundle = new Bundle();
            mBundle.putInt("jumpLogintag", 3);
            new ActivityJumper.JumpBuilder().setLauncher(this).setExtras(mBundle).setTargetClass(LoginActivity.class).setStartEnterAnim(R.anim.in_from_bottom).setStartExitAnim(R.anim.out_no_change).setFinishAfter(true).start();
        } else if (mGesturePassword != null && !TextFormatter.isEmpty(mGesturePassword.getGesturePassword())) {
            new ActivityJumper.JumpBuilder().setLauncher(this).setTargetClass(UnlockGesturePasswordActivity.class).setFinishAfter(true).start();
        } else {
            new ActivityJumper.JumpBuilder().setLauncher(this).setTargetClass(MainActivity.class).setFinishAfter(true).start();
        }
    }
}
