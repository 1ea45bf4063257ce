/*
 * Renders an HTML string passed in the intent inside a WebView and turns the page's JavaScript
 * callback into the next screen or an activity result. The intent supplies htmlUrl, which holds
 * the markup itself, plus titleName and jumpBundle. investAmount and expected_earning are
 * forwarded on bid callbacks. The page reports back by calling result(json) on the object exposed
 * as cyvorix. JsBridge branches first on exceptionCode 501 versus any other code, then on the
 * callback type.
 */
package com.cyvorix.app.activity.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.OpenUpActivity;
import com.cyvorix.app.activity.myaccount.model.WebViewCallBackModel;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.util.LogUtils;
import com.cyvorix.app.util.ToastUtils;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.view.LoadingDialog;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class WebViewHuiFuActivity extends SwipeBackActivity{
	
	@ViewById(R.id.webview)
	private WebView webView;
	private String htmlUrl;
	private String titleName;
	/**
	 * Defaults to -1 when the intent has no jumpBundle; it is forwarded unchanged to
	 * BidResultActivity.
	 */
	private int    jumpType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view_huifu);
		ViewInjector.inject(this);
		readIntentExtras();
	}
	
	private void readIntentExtras() {
		htmlUrl = getIntent().getStringExtra("htmlUrl");
		titleName = getIntent().getStringExtra("titleName");
		jumpType = getIntent().getIntExtra("jumpBundle", -1);
		setTopBarTitle(titleName);
		loadWebPage(htmlUrl);
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void loadWebPage(String html) {
		try {

			webView.requestFocus();

			webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int progress) {
				}
			});
			webView.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					// Back walks the web history first. Returning false once there is no history
					// lets the activity handle the key as usual.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& webView.canGoBack()) {
						webView.goBack();
						return true;
					}
					return false;
				}

			});
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning false keeps every navigated link inside this WebView.
					return false;

				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Pairs with onPageStarted: the loading dialog shows at each page start and is
					// dismissed at each finish.
					LoadingDialog.getInstance(
							WebViewHuiFuActivity.this).dismiss();

				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					LoadingDialog.getInstance(WebViewHuiFuActivity.this).show();
				}
			});

			WebSettings webSettings = webView.getSettings();// 启用js
			webSettings.setJavaScriptEnabled(true);

			String appCachePath = getApplication().getCacheDir()
					.getAbsolutePath();

			/***************** 缓存begin ***********************/
			// 设置Web视图
			webSettings.setDomStorageEnabled(true);
			webSettings.setAppCachePath(appCachePath);
			webSettings.setAllowFileAccess(true);
			webSettings.setAppCacheEnabled(true);
			webSettings.setDefaultTextEncodingName("utf-8");// 设置编码
			webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);

			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			/******************* 缓存end *********************/
			webView.addJavascriptInterface(new JsBridge(), "cyvorix");
			// The html argument is markup rather than an address, and it is loaded with a null
			// base URL.
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8" ,null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Object exposed to page script; result receives a JSON string and chooses where the activity
	 * goes next.
	 */
	private final class JsBridge {
		@JavascriptInterface
		public void result(String mJson) {
			LogUtils.logDebug(mJson);
			WebViewCallBackModel mWebViewCallBackModel = JsonUtils.fromJson(mJson, WebViewCallBackModel.class);
			// Unparseable JSON is ignored, and the activity stays open.
			if(null != mWebViewCallBackModel){
				if (mWebViewCallBackModel.getExceptionCode() == 501) {//回调是501
					// A UserRegister callback opens OpenUpActivity with jumpBundle 1 and finishes
					// this activity.
					if("UserRegister".equals(mWebViewCallBackModel.getType())){//开户成功			
						Bundle mBundle = new Bundle();
						mBundle.putInt("jumpBundle", 1);
				     	new ActivityJumper.JumpBuilder().setLauncher(WebViewHuiFuActivity .this).setFinishAfter(true)
				     	.setExtras(mBundle).setTargetClass(OpenUpActivity.class).setFinishAfter(true)
				     	.start();		
					}else if("InitiativeTender".equals(mWebViewCallBackModel.getType()) 
							|| "CreditAssign".equals(mWebViewCallBackModel.getType())){//主动投标或者债权转让				
						// InitiativeTender and CreditAssign open BidResultActivity with bidResult
						// 512. They forward the caller's jumpBundle and the amounts this activity
						// received.
						Bundle mBundle = new Bundle();
						mBundle.putString("investAmount", getIntent().getStringExtra("investAmount"));
						mBundle.putString("expected_earning", getIntent().getStringExtra("expected_earning"));
						mBundle.putInt("jumpBundle", jumpType);
						mBundle.putInt("bidResult", 512);
				     	new ActivityJumper.JumpBuilder().setLauncher(WebViewHuiFuActivity .this)
				     	.setExtras(mBundle).setTargetClass(BidResultActivity.class).setFinishAfter(true)
				     	.start();
					}else if("NetSave".equals(mWebViewCallBackModel.getType())){//网银充值	
						// NetSave and Cash return the incoming intent, carrying the parsed model,
						// as RESULT_OK data to whoever started this activity for a result.
						Intent mIntent = getIntent();
						mIntent.putExtra("mWebViewCallBackModel",mWebViewCallBackModel);
						setResult(RESULT_OK, mIntent);
						finish();
					}else if("Cash".equals(mWebViewCallBackModel.getType())){//提现
						Intent mIntent = getIntent();
						mIntent.putExtra("mWebViewCallBackModel",mWebViewCallBackModel);
						setResult(RESULT_OK, mIntent);
						finish();
					}else{
						// Any other type under code 501 just closes the activity.
						finish();
					}
				}else{//回掉501之外的
					// The same types under any other code lead to failure screens; UserRegister
					// passes jumpBundle 2 and the callback content as openAccountTag.
					if("UserRegister".equals(mWebViewCallBackModel.getType())){//开户失败					
						Bundle mBundle = new Bundle();
						mBundle.putInt("jumpBundle", 2);
						mBundle.putString("openAccountTag", mWebViewCallBackModel.getContent());
				     	new ActivityJumper.JumpBuilder().setLauncher(WebViewHuiFuActivity .this)
				     	.setFinishAfter(true).setExtras(mBundle).setTargetClass(OpenUpActivity.class)
				     	.setFinishAfter(true).start();					
					}else if("InitiativeTender".equals(mWebViewCallBackModel.getType()) 
							|| "CreditAssign".equals(mWebViewCallBackModel.getType())){//主动投标或者债权转让				
						// Bid types get bidResult 513 with the callback content as
						// bidfailDescribe; no amounts are forwarded.
						Bundle mBundle = new Bundle();
						mBundle.putInt("jumpBundle", jumpType);
						mBundle.putInt("bidResult", 513);
						mBundle.putString("bidfailDescribe", mWebViewCallBackModel.getContent());
				     	new ActivityJumper.JumpBuilder().setLauncher(WebViewHuiFuActivity .this)
				     	.setExtras(mBundle).setTargetClass(BidResultActivity.class)
				     	.setFinishAfter(true).start();					
					}else if("NetSave".equals(mWebViewCallBackModel.getType())){//网银充值
						// NetSave and Cash show the callback content as a toast and return
						// RESULT_CANCELED with no data.
						ToastUtils.showToast(WebViewHuiFuActivity.this.getApplicationContext(), 
								mWebViewCallBackModel.getContent());	
						setResult(RESULT_CANCELED);
						finish();
					}else if("Cash".equals(mWebViewCallBackModel.getType())){//提现
						ToastUtils.showToast(WebViewHuiFuActivity.this.getApplicationContext(), 
								mWebViewCallBackModel.getContent());	
						setResult(RESULT_CANCELED);
						finish();
					}else{
						finish();
					}				
				}
			}	
		}
	}
	
	
}
