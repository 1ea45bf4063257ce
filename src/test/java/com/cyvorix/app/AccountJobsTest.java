/*
 * Robolectric tests that drive the account screens end to end against the server field inherited
 * from AppTestCase. Each test builds a screen, types into fields and clicks buttons. It then
 * checks toasts, dialog texts, the next started screen, the saved login and preferences. Results
 * that arrive later are awaited with waitFor on a condition rather than a fixed delay.
 * Verification codes reach the screens as SMS_RECEIVED broadcasts.
 */
package com.cyvorix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cyvorix.app.activity.MainActivity;
import com.cyvorix.app.activity.myaccount.ForgetPasswordSecondActivity;
import com.cyvorix.app.activity.myaccount.LoginActivity;
import com.cyvorix.app.activity.myaccount.ModifyLoginPasswordFirstActivity;
import com.cyvorix.app.activity.myaccount.RegisterFirstActivity;
import com.cyvorix.app.activity.myaccount.RegisterSecondActivity;
import com.cyvorix.app.activity.myaccount.SystemSetActivity;
import com.cyvorix.app.activity.myaccount.model.LoginModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.gesturelock.activity.CreateGesturePasswordActivity;
import com.cyvorix.app.util.PrefsStore;
import com.cyvorix.app.util.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6-10: login, register, forgot password, change login password, logout.
 */
public class AccountJobsTest extends AppTestCase {

	/**
	 * String.valueOf turns a missing toast into the text "null", so the comparisons never throw.
	 */
	private static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static String dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A closed dialog counts as having no text, so an already dismissed dialog cannot satisfy
		// a wait.
		return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
	}

	/** Waits for the dialog showing the text and presses its confirm button. */
	private static void confirm(String text) {
		// Waits first because the dialog appears only after the reply arrives. The click then goes
		// to the newest dialog, which must have a tv_confirm button.
		waitFor(() -> dialogTexts().contains(text));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** An SMS arriving on the phone: the system's SMS_RECEIVED broadcast carrying its PDU. */
	private static void receiveSms(String text) {
		// getSmsPdu encodes the sender and text. Its encodedMessage has no service-centre part, so
		// one is prepended below.
		SmsMessage.SubmitPdu deliver = SmsMessage.getSmsPdu(1, SmsManager.STATUS_ON_ICC_UNREAD, null, "1069000",
				text, System.currentTimeMillis());
		// no service centre address: its length byte is 0
		byte[] pdu = new byte[1 + deliver.encodedMessage.length];
		System.arraycopy(deliver.encodedMessage, 0, pdu, 1, deliver.encodedMessage.length);
		// Sent as an ordered broadcast with the pdus and format extras, the shape a system SMS
		// broadcast has, so the screen's receiver reads it like a real message.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"), null);
		// Runs the main looper so the receiver has filled in the code before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}


	@Test
	public void login() {
		String mobile = "13600000101";
		// Creates the account first so the wrong-password and success steps have a user to check
		// against.
		register(mobile, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_login);
		// These three checks show their toast without waitFor, so they happen during the click
		// itself.
		assertEquals("手机号码不能为空", toast());
		type(login, R.id.et_input_phone, "12600000101");
		click(login, R.id.btn_login);
		assertEquals("手机号码格式错误", toast());
		// A well-formed number that was never registered, paired with a password of valid length.
		type(login, R.id.et_input_phone, "13600000199");
		type(login, R.id.et_password, "12345");
		click(login, R.id.btn_login);
		assertEquals("密码长度必须为6—20位", toast());
		// an unknown mobile: code 100 offers registration
		type(login, R.id.et_password, "secret1");
		click(login, R.id.btn_login);
		confirm("该手机号码未注册");
		// Confirming the dialog opens registration.
		assertTrue(next(login) instanceof RegisterFirstActivity);
		type(login, R.id.et_input_phone, mobile);
		type(login, R.id.et_password, "secret9");
		click(login, R.id.btn_login);
		// Awaited because the wrong-password reply arrives later.
		waitFor(() -> toast().equals("密码错误"));
		type(login, R.id.et_password, "secret1");
		click(login, R.id.btn_login);
		// A successful login leads on to creating a gesture password.
		assertTrue(next(login) instanceof CreateGesturePasswordActivity);
		assertEquals("登录成功", toast());
		// The saved login must carry the same ticket as the one in memory, and the ticket must
		// work for an authenticated request.
		LoginModel saved = (LoginModel) StorageUtils.loadObject("zundailogininfo");
		assertEquals(MyApplication.getInstance().getLoginModel().getTicket(), saved.getTicket());
		assertEquals(mobile, saved.getMobile());
		assertFalse(request(login, "/api/assets").startsWith("failure"));
		// A fresh login screen prefills the last number. The phone icon shows as selected because
		// its field has text, and the password icon does not.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(mobile, text(again, R.id.et_input_phone));
		assertTrue(again.findViewById(R.id.img_phone).isSelected());
		assertFalse(again.findViewById(R.id.img_password).isSelected());
	}

	@Test
	public void register() {
		String taken = "13600000201", mobile = "13600000202";
		// Registers one number in advance so the taken-number dialog can be checked.
		register(taken, "secret2");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_go_regist);
		RegisterFirstActivity first = next(login);
		// Tapping the clickable span in the protocol text opens the agreement screen, whose web
		// view must show exactly the server's agreement body.
		TextView protocol = first.findViewById(R.id.tv_protocol);
		((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class)[0].onClick(protocol);
		Activity agreement = next(first);
		WebView page = agreement.findViewById(R.id.webview);
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertEquals(request(agreement, "/api/agreement"), shadowOf(page).getLastLoadDataWithBaseURL().data);

		// Ten digits keep the next button disabled, and the full eleven-digit number enables it.
		type(first, R.id.et_input_phone, taken.substring(1));
		assertFalse(first.findViewById(R.id.btn_next).isEnabled());
		type(first, R.id.et_input_phone, taken);
		click(first, R.id.btn_next);
		confirm("手机号码已注册");
		// No screen may start when the number is already taken.
		assertNull(shadowOf(first).peekNextStartedActivity());
		type(first, R.id.et_input_phone, mobile);
		click(first, R.id.btn_next);
		Activity second = next(first);
		waitFor(() -> toast().equals("验证码已发送，请您查收"));
		Button resend = second.findViewById(R.id.tv_time);
		// The countdown is checked loosely, anywhere from 50 to 69 seconds, because time may pass
		// before the check.
		assertTrue(resend.getText().toString().matches("[56]\\d秒"));
		assertFalse(resend.isEnabled());
		// The SMS alone must fill in the code field, with no typing.
		receiveSms(server.lastSms(mobile));
		assertEquals(smsCode(mobile), text(second, R.id.et_input_code));
		// Moving the clock forward 61 seconds ends the countdown and re-enables the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取", resend.getText().toString());
		assertTrue(resend.isEnabled());

		click(second, R.id.btn_next);
		Activity third = next(second);
		type(third, R.id.et_input_password, "secret2");
		click(third, R.id.btn_next);
		Activity fourth = next(third);
		// Whatever the name field holds is submitted unchanged and must become the logged-in user
		// name.
		String name = text(fourth, R.id.et_input_name);
		click(fourth, R.id.btn_next);
		assertTrue(next(fourth) instanceof CreateGesturePasswordActivity);
		LoginModel loggedIn = MyApplication.getInstance().getLoginModel();
		assertEquals(mobile, loggedIn.getMobile());
		assertEquals(name, loggedIn.getUserName());
		// Registration also logs the user in and stores the number under the phone key, and the
		// server now reports the number as registered.
		assertEquals(mobile, PrefsStore.get(fourth, "phone", ""));
		assertEquals("1", request(fourth, "/api/checkMobile", "clientKey", "", "mobile", mobile));
	}

	@Test
	public void forgotPassword() {
		String mobile = "13600000301";
		// signUp creates the account. Clearing the login model and saving the number lets the
		// login screen and the forgot-password form start from that number.
		signUp(mobile, "oldpass1");
		MyApplication.getInstance().clearLoginModel();
		PrefsStore.put(RuntimeEnvironment.getApplication(), "phone", mobile);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_forgot_password);
		Activity first = next(login);
		assertEquals(mobile, text(first, R.id.et_input_phone));
		click(first, R.id.btn_next);
		Activity second = next(first);
		waitFor(() -> toast().equals("验证码已发送，请您查收"));
		receiveSms(server.lastSms(mobile));
		click(second, R.id.btn_next);
		Activity third = next(second);
		type(third, R.id.et_input_password, "newpass1");
		click(third, R.id.btn_next);
		// Success shows a dialog with a go-to-login action rather than a toast.
		waitFor(() -> dialogTexts().contains("密码重设成功"));
		assertTrue(dialogTexts().contains("去登录"));
		confirm("密码重设成功");
		LoginActivity again = next(third);
		// The old password must now fail and the new one succeed. After a successful login this
		// path leads to MainActivity instead of gesture creation.
		type(again, R.id.et_password, "oldpass1");
		click(again, R.id.btn_login);
		waitFor(() -> toast().equals("密码错误"));
		type(again, R.id.et_password, "newpass1");
		click(again, R.id.btn_login);
		waitFor(() -> toast().equals("登录成功"));
		assertTrue(next(again) instanceof MainActivity);
	}

	@Test
	public void changeLoginPassword() {
		String mobile = "13600000401";
		signUp(mobile, "oldpass1");
		PrefsStore.put(RuntimeEnvironment.getApplication(), "phone", mobile);
		Activity first = Robolectric.buildActivity(ModifyLoginPasswordFirstActivity.class).setup().get();
		// A wrong current password shows a dialog, not a toast, and keeps the user on this screen.
		type(first, R.id.et_input_password, "wrongpw1");
		click(first, R.id.btn_next);
		confirm("密码错误");
		assertNull(shadowOf(first).peekNextStartedActivity());
		type(first, R.id.et_input_password, "oldpass1");
		click(first, R.id.btn_next);
		Activity second = next(first);
		type(second, R.id.et_input_password, "newpass2");
		click(second, R.id.btn_next);
		waitFor(() -> dialogTexts().contains("去登录"));
		confirm("密码修改成功");
		LoginActivity login = next(second);
		// Changing the password logs the user out before the login screen opens.
		assertNull(MyApplication.getInstance().getLoginModel());
		type(login, R.id.et_password, "newpass2");
		click(login, R.id.btn_login);
		waitFor(() -> toast().equals("登录成功"));
	}

	@Test
	public void logout() throws Exception {
		signUp("13600000501", "secret5");
		SystemSetActivity settings = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		String versionName = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
		// The settings screen shows the installed package's own version name.
		assertEquals("版本信息：" + versionName, text(settings, R.id.tv_version_info));
		click(settings, R.id.tv_eixt);
		confirm("确定注销登录？");
		LoginActivity login = next(settings);
		// The login screen opens with jumpLogintag 3. Logging out clears the in-memory and saved
		// login and sets the logged-out flag in preferences.
		assertEquals(3, login.getIntent().getIntExtra("jumpLogintag", 0));
		assertNull(MyApplication.getInstance().getLoginModel());
		assertNull(StorageUtils.loadObject("zundailogininfo"));
		assertEquals(true, PrefsStore.get(settings, "loginOut_SharedPreferences", false));
	}

	@Test
	public void codeScreensKeepOneSmsReceiverWhenShownAgain() {
		String mobile = "13800015002";
		// Checks both code screens. After a stop and restart the SMS must still fill in the code,
		// and after destroy no SMS_RECEIVED receiver may remain registered.
		for (Class<? extends Activity> screen : Arrays.asList(RegisterSecondActivity.class, ForgetPasswordSecondActivity.class)) {
			ShadowToast.reset();
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
					new Intent().putExtra("phoneNumber", mobile)).setup();
			waitFor(() -> toast().equals("验证码已发送，请您查收"));
			// Goes through a full stop and restart, so any receiver registration tied to these
			// callbacks runs again before the SMS arrives.
			controller.pause().stop().restart().start().resume();
			receiveSms(server.lastSms(mobile));
			assertEquals(smsCode(mobile), text(controller.get(), R.id.et_input_code));
			controller.pause().stop().destroy();
			// hasReceiverForIntent is false only if every receiver the screen registered was
			// removed by destroy.
			assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")));
		}
	}
}
