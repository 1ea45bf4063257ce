/*
 * Shows the registration agreement. It fetches HTML from the agreement endpoint and, on success,
 * renders the response string in a WebView at 120 percent text zoom. Failures and errors load
 * nothing into the WebView.
 */
package com.cyvorix.app.activity.myaccount;

import android.os.Bundle;
import android.webkit.WebView;

import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.ResponseListener;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** 注册协议 **/
public class RegistProtocolActivity extends SwipeBackActivity {
	private WebView protocolWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_protocol);
		initViews();
	}

	private void initViews() {
		setTopBarTitle("注册协议");
		// This screen looks the WebView up directly instead of using ViewInjector.
		protocolWebView = (WebView) findViewById(R.id.webview);
		new HttpRequest.Builder().setContext(this).setUrl(MyApplication.SERVER_URL + "/api/agreement").setListener(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// UTF-8 is set both as the default encoding and as the data's encoding, so Chinese
				// text in the response renders correctly.
				protocolWebView.getSettings().setDefaultTextEncodingName("UTF-8");
				// A null base URL loads the HTML as about:blank, so relative links in it have no
				// base to resolve against.
				protocolWebView.loadDataWithBaseURL(null, response, "text/html", "UTF-8", null);
				protocolWebView.getSettings().setTextZoom(120);
			}

			@Override
			public void onFailure(String response) {
			}

			@Override
			public void onError(VolleyError error) {
			}
		}).build().send();
	}
}
