/*
 * Gives every test a Robolectric device and one LendingServer, plus helpers that drive the app the
 * way a user and the system would. freshProcess resets the app's static singletons and fakes the
 * phone identity before each test. request then sends calls through the app's own HttpRequest and
 * pumps the main looper with waitFor until a Volley listener fills a reply slot. Account setup
 * chains those requests and then stores the login and a gesture the way the app keeps them.
 * Custody pages are finished outside the WebView by posting their form over HTTP and handing the
 * result back to the page's bridge, and next turns each started intent into a built activity.
 */
package com.cyvorix.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;


import com.android.volley.VolleyError;
import com.cyvorix.app.activity.myaccount.model.LoginModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.gesture.GesturePassword;
import com.cyvorix.app.gesture.GesturePasswordManager;
import com.cyvorix.app.gesturelock.pattern.GestureLockManager;
import com.cyvorix.app.http.GestureHasher;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.ActivityManager;
import com.cyvorix.app.util.DateUtils;
import com.cyvorix.app.util.PrefsStore;
import com.cyvorix.app.util.StorageUtils;
import com.cyvorix.app.view.DialogHelper;
import com.cyvorix.app.view.LoadingDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lendingserver.LendingServer;
import lendingserver.Running;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone (Robolectric) and the stand-in server every test runs against.
 */
@RunWith(StandInRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {
	/**
	 * One server shared by every test in the run rather than started per test; freshProcess resets
	 * only app-side state, never this server.
	 */
	protected static final LendingServer server = Running.SERVER;

	/** Each test is a new app process: the app's shared dialogs and activity list start empty. */
	@Before
	public void freshProcess() throws ReflectiveOperationException {
		// Nulls the static field named instance on each listed class, so a dialog or activity list
		// from an earlier test is not reused; getDeclaredField throws if a class lacks that field.
		for (Class<?> shared : new Class<?>[] {DialogHelper.class, LoadingDialog.class, ActivityManager.class}) {
			Field instance = shared.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Application app = RuntimeEnvironment.getApplication();
		// Grants the phone-state permission and sets a device id on the TelephonyManager shadow,
		// so app code reading the device id gets a value instead of a refusal.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	/** Runs the main looper until the condition holds; Volley replies arrive from its own threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// Ten-second budget; the condition is checked right after each idle, so one that is
		// already true returns without any sleep.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs queued main-thread work, including Volley's delivery of replies to the
			// main looper; without it no listener would ever fire under Robolectric.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The short sleep gives the network threads time to progress before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Sends one request through the app's HttpRequest, as a screen does, and answers the reply's
	 * content, or "failure:" and the server's message.
	 */
	protected static String request(Activity screen, String path, String... keysAndValues) {
		// Arguments are read as key, value pairs in order; an odd count fails with
		// ArrayIndexOutOfBoundsException on the last key, and LinkedHashMap keeps the caller's
		// order.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		// One-slot array, so the anonymous listener can store the string this method returns.
		String[] reply = new String[1];
		// Failure dialogs are off, so a refusal comes back as text; each callback tags its
		// outcome, e.g. a refusal becomes "failure:" plus the server message and a transport error
		// becomes "error:" plus the VolleyError.
		new HttpRequest.Builder().setContext(screen).setUrl(MyApplication.SERVER_URL + path).setParams(params)
				.setShowFailureDialog(false).setListener(new ResponseListener() {
					@Override
					public void onSuccess(String response) {
						reply[0] = response;
					}

					@Override
					public void onFailure(String response) {
						reply[0] = "failure:" + response;
					}

					@Override
					public void onError(VolleyError error) {
						reply[0] = "error:" + error;
					}
				}).build().send();
		// Returns as soon as any callback has written; a reply that never comes ends in waitFor's
		// timeout.
		waitFor(() -> reply[0] != null);
		return reply[0];
	}

	/** The code of the last SMS the stand-in "sent" to the mobile. */
	protected static String smsCode(String mobile) {
		// Takes the first run of six digits in that mobile's last message, e.g. a text holding
		// 482913 yields 482913.
		Matcher code = Pattern.compile("\\d{6}").matcher(server.lastSms(mobile));
		code.find();
		return code.group();
	}

	/** Registers the mobile with the stand-in through its four steps; answers the LoginModel reply. */
	protected static String register(String mobile, String password) {
		// A bare activity is only there as the Context that HttpRequest needs; nothing in it is
		// shown.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The sendCode reply content is used as is for the session key in the verify and register
		// steps.
		String sessionKey = request(screen, "/api/sendCode", "clientKey", "", "messageType", "1", "mobile", mobile);
		String code = smsCode(mobile);
		// Steps run in the app's order: send, verify, register, then set the username; only the
		// last reply is returned, and the middle replies are not checked.
		request(screen, "/api/verifyCode", "clientKey", "", "sessionKey", sessionKey, "code", code);
		request(screen, "/api/register", "smsCode", code, "sessionKey", sessionKey, "mobile", mobile, "password", password);
		// The username is u plus the mobile, e.g. u13700007001; signUp parses this reply as the
		// LoginModel.
		return request(screen, "/api/updateUname", "clientKey", "", "mobile", mobile, "username", "u" + mobile);
	}

	/**
	 * Registers the mobile and logs it in as the app does after registering, with the gesture
	 * 0-1-2-5 (the top row and down) stored for it.
	 */
	protected static LoginModel signUp(String mobile, String password) {
		// The login is set both in memory and in storage under zundailogininfo, so screens built
		// later see a logged-in user.
		LoginModel login = JsonUtils.fromJson(register(mobile, password), LoginModel.class);
		MyApplication.getInstance().setLoginModel(login);
		StorageUtils.saveObject(login, "zundailogininfo");
		GesturePassword gesture = new GesturePassword();
		gesture.setPhoneNo(mobile);
		// Stores the encoded hash of the pattern 0-1-2-5, built through GestureLockManager and
		// GestureHasher, not the digits themselves.
		gesture.setGesturePassword(GestureHasher.encode(GestureLockManager.patternToHash(
				GestureLockManager.stringToPattern("0125"))));
		new GesturePasswordManager(RuntimeEnvironment.getApplication()).insert(gesture);
		return login;
	}

	/**
	 * Does the browser's part of a custody page: posts its one form, with the given fields filled
	 * in, and answers the JSON that the reply page hands to the cyvorix bridge.
	 */
	protected static String confirmCustody(String html, String... keysAndValues) throws IOException {
		// The action of the first form in the page is where the post goes; the page is expected to
		// hold one form.
		Matcher action = Pattern.compile("<form[^>]*action=\"([^\"]+)\"").matcher(html);
		action.find();
		StringBuilder body = new StringBuilder();
		// Matches hidden inputs whose attributes appear in type, name, value order, and
		// URL-encodes each pair followed by &.
		Matcher hidden = Pattern.compile("<input[^>]*type=\"hidden\"[^>]*name=\"([^\"]+)\"[^>]*value=\"([^\"]*)\"").matcher(html);
		while (hidden.find()) {
			body.append(URLEncoder.encode(hidden.group(1), "UTF-8")).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8")).append('&');
		}
		// Caller fields come after the hidden ones; the body keeps a trailing &.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8")).append('&');
		}
		// Posts directly over HttpURLConnection, outside the WebView.
		HttpURLConnection post = (HttpURLConnection) new URL(action.group(1)).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		post.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		String page = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Extracts the single-quoted argument of the first cyvorix.result call in the reply page;
		// that text is what deliverToBridge passes on.
		Matcher result = Pattern.compile("cyvorix\\.result\\('(.*?)'\\)").matcher(page);
		result.find();
		return result.group(1);
	}

	/** Hands the custody result to the page's cyvorix bridge, as its JavaScript would. */
	protected static void deliverToBridge(Activity custodyScreen, String json) throws Exception {
		// Finds the WebView anywhere in the window and asks its shadow for the object registered
		// under the name cyvorix.
		WebView web = findWebView(custodyScreen.getWindow().getDecorView());
		Object bridge = shadowOf(web).getJavascriptInterface("cyvorix");
		Method result = bridge.getClass().getMethod("result", String.class);
		// The bridge class is private to its screen; the WebView reaches it past Java's access checks.
		result.setAccessible(true);
		result.invoke(bridge, json);
		// Idling after the call means that any work the bridge posts to the main thread has run by
		// the time this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The custody gateway's page that a WebViewHuiFuActivity was given. */
	protected static String custodyPage(Activity custodyScreen) {
		// Returns the HTML from the last loadDataWithBaseURL call on the WebView shadow.
		return shadowOf(findWebView(custodyScreen.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Depth-first search in child order: the first WebView found wins, and null comes back if the
	 * tree has none.
	 */
	protected static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the main looper for a while, for replies nothing waits on by name. */
	protected static void settle() {
		// waitFor is given a pure time condition, so this always takes about 1.5 s and never
		// reaches the 10 s timeout.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Creates the activity the given one starts (once a reply it waits for has come), as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		// peek leaves the intent queued while waiting; get then takes it, so the same intent is
		// never handed out twice.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The intent needs an explicit component; the activity is built with that same intent,
			// so its extras reach the new screen.
			Class<T> target = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(target, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Marks the update prompt as already closed today, for tests not about the update. */
	protected static void updatePromptClosedToday() {
		// The value is today's date in DATEFORMAT7, so the mark holds only for the current day.
		PrefsStore.put(RuntimeEnvironment.getApplication(), "PromptUpdateDate",
				DateUtils.formatDate(new Date(), DateUtils.DateFormatStyle.DATEFORMAT7));
	}

	/**
	 * setText runs the field's text watchers as typing would, but no key events are sent.
	 */
	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static String text(Activity screen, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Every shown text of a view tree, in order. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; every other text ends with a newline, so tests compare joined
		// strings like "a\nb\n".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window to target/start/NAME.png. */
	protected static File draw(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// Needs a laid-out window; a width or height of zero makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; parent folders are created and an
		// existing file is overwritten.
		File file = new File("target/start/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
