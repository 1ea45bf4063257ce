/*
 * Sends requests through HttpRequest.Builder to the test server at MyApplication.SERVER_URL.
 * send() records whichever ErrorCodeListener callback fires first, and the tests then check where
 * success, failure, code 20 and a retried body end up. post() sends a form without HttpRequest, so
 * the server's checks on a form the app already signed can be probed directly. dialogTexts() reads
 * the error dialogs HttpRequest shows.
 */
package com.cyvorix.app.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.cyvorix.app.AppTestCase;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.LoginActivity;
import com.cyvorix.app.activity.myaccount.SystemSetActivity;
import com.cyvorix.app.activity.myaccount.model.LoginModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.util.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HttpRequest against the stand-in: signing, and where success, failure and code 20 go.
 */
public class HttpRequestTest extends AppTestCase {

	/** What the listener heard: content, "failure:" + message, or "code N:" + message. */
	private static String send(HttpRequest.Builder builder) {
		// A one-element array lets the anonymous listener hand back its result. The wait ends at
		// the first callback, and error, failure and code errors each get their own prefix.
		String[] heard = new String[1];
		builder.setListener(new ErrorCodeListener() {
			@Override
			public void onSuccess(String content) {
				heard[0] = content;
			}

			@Override
			public void onFailure(String content) {
				heard[0] = "failure:" + content;
			}

			@Override
			public void onError(VolleyError error) {
				heard[0] = "error:" + error;
			}

			@Override
			public void onCodeError(String content, int code) {
				heard[0] = "code " + code + ":" + content;
			}
		}).build().send();
		waitFor(() -> heard[0] != null);
		return heard[0];
	}

	private static LinkedHashMap<String, String> params(String... keysAndValues) {
		// Arguments alternate key, value in insertion order; an odd count fails on the missing
		// value.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	/** Posts the form to the stand-in as it stands, with the ticket, and answers its JSON reply. */
	private static JSONObject post(String path, Map<String, String> form, String ticket) throws Exception {
		// Fields are URL-encoded and joined with a trailing '&'.
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : form.entrySet()) {
			body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8")).append('&');
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(MyApplication.SERVER_URL + path).openConnection();
		// setDoOutput makes the connection a POST. The ticket travels in x-authorization, and a
		// non-success HTTP status would throw at getInputStream.
		connection.setDoOutput(true);
		connection.setRequestProperty("x-authorization", ticket);
		connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return JSON.parseObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static String dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Empty when there is no dialog or the latest one is hidden, so a caller can assert that
		// nothing is shown.
		return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
	}

	@Test
	public void signedRequestIsAcceptedAndATamperedOneRefused() throws Exception {
		LoginModel login = signUp("13600000601", "secret6");
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		LinkedHashMap<String, String> form = params();
		String content = send(new HttpRequest.Builder().setContext(screen).setUrl(MyApplication.SERVER_URL + "/api/queryUnreadMessage")
				.setParams(form));
		// registering left the welcome message unread
		assertTrue(JSON.parseObject(content).getIntValue("unreads") > 0);
		// the form as the app signed it (setParams keeps the map) is taken again, with the content
		// the listener heard; with the signed mobile changed it is refused
		JSONObject again = post("/api/queryUnreadMessage", form, login.getTicket());
		// The same signed form posted again is accepted (statusCode 1) with the same content.
		// Changing the signed _mobile gets statusCode 0 and exceptionCode 10.
		assertEquals(1, again.getIntValue("statusCode"));
		assertEquals(again.getString("content"), content);
		form.put("_mobile", "13600000602");
		JSONObject refused = post("/api/queryUnreadMessage", form, login.getTicket());
		assertEquals(0, refused.getIntValue("statusCode"));
		assertEquals(10, refused.getIntValue("exceptionCode"));
	}

	@Test
	public void successAndFailureReachTheirPlaces() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		Button button = new Button(screen);
		HttpRequest.Builder login = new HttpRequest.Builder().setContext(screen).setUrl(MyApplication.SERVER_URL + "/api/login")
				.setParams(params("mobile", "13600000699", "password", "secret6")).setButton(button);
		// setButton() has already disabled the button before anything is sent; after the reply it
		// is enabled again.
		assertFalse(button.isEnabled());
		// a failure: the server's code and message to the listener and in a dialog; the button back
		assertEquals("code 100:该手机号码未注册", send(login));
		assertTrue(button.isEnabled());
		assertTrue(dialogTexts().contains("该手机号码未注册"));
		// The dialog is confirmed so it does not count in the final empty-dialog check.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		// a success: the content, or with parseContent the whole reply; an HTML page whole
		HttpRequest.Builder check = new HttpRequest.Builder().setContext(screen).setUrl(MyApplication.SERVER_URL + "/api/checkMobile")
				.setParams(params("clientKey", "", "mobile", "13600000699")).setParseContent(true);
		// With parseContent the listener gets the whole JSON reply, so "content" is read from it.
		assertEquals("0", JSON.parseObject(send(check)).getString("content"));
		assertTrue(send(new HttpRequest.Builder().setContext(screen).setUrl(MyApplication.SERVER_URL + "/api/agreement"))
				.startsWith("<html>"));
		assertEquals("", dialogTexts());
	}

	@Test
	public void codeTwentyLeadsToLoginAgain() {
		signUp("13600000701", "secret7");
		// the password changed elsewhere, so the server drops the ticket this phone holds
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Changing the password on the server drops the ticket this app still holds, so the next
		// authenticated request answers code 20.
		request(screen, "/api/editPwd", "oldPassword", "secret7", "newPassword", "secret8");
		SystemSetActivity settings = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		assertEquals("code 20:登录已过期，请重新登录", send(new HttpRequest.Builder().setContext(settings)
				.setUrl(MyApplication.SERVER_URL + "/api/assets")));
		assertTrue(dialogTexts().contains("登录已过期，请重新登录"));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		// Confirming the code-20 dialog starts LoginActivity with jumpLogintag 5 and finishes the
		// current screen. It also clears both the in-memory login and the stored
		// "zundailogininfo".
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, intent.getIntExtra("jumpLogintag", 0));
		assertTrue(settings.isFinishing());
		assertNull(MyApplication.getInstance().getLoginModel());
		assertNull(StorageUtils.loadObject("zundailogininfo"));
	}

	@Test
	public void aRetriedRequestIsSignedAgainAlike() {
		// Volley asks a request for its body once per attempt: the queue, held still, lets the
		// request be asked once here before the queue sends it, as a retry after a time-out does
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		RequestQueue queue = MyApplication.getInstance().getRequestQueue();
		// With the queue stopped, the request sent below waits in it. The posted task runs once
		// the main looper idles after send(). The filter asks each waiting request for its body
		// and returns false, so nothing is cancelled. The queue then restarts and asks for the
		// body a second time.
		queue.stop();
		new Handler(Looper.getMainLooper()).post(() -> {
			queue.cancelAll(request -> {
				try {
					request.getBody();
				} catch (AuthFailureError e) {
					throw new IllegalStateException(e);
				}
				return false;
			});
			queue.start();
		});
		// "0" proves the second body, signed again, is still accepted.
		assertEquals("0", send(new HttpRequest.Builder().setContext(screen).setUrl(MyApplication.SERVER_URL + "/api/checkMobile")
				.setParams(params("clientKey", "", "mobile", "13500018001"))));
	}
}
