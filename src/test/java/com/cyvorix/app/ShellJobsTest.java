/*
 * Drives the app's start, main tabs, version update, open-account prompt, guide pages and gesture
 * password through Robolectric, clicking and drawing as a user would. launch() builds
 * AppStartActivity from a launcher intent, reports its start page finished, runs three seconds of
 * delayed main-looper work, then hands the activity it started to follow(), which builds that
 * activity through setup(). What a launch opens depends on state set beforehand: a signUp() or a
 * logged-out preference must come before launch(). drawPattern() turns a digit string into touch
 * events on a LockPatternView. dialogShowing() waits for the newest dialog to hold a text, and the
 * tests click that dialog's buttons.
 */
package com.cyvorix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyvorix.app.activity.AppStartActivity;
import com.cyvorix.app.activity.MainActivity;
import com.cyvorix.app.activity.WelcomeActivity;
import com.cyvorix.app.activity.home.WebViewHuiFuActivity;
import com.cyvorix.app.activity.myaccount.AccountSecuritySetActivity;
import com.cyvorix.app.activity.myaccount.LoginActivity;
import com.cyvorix.app.gesture.GesturePasswordManager;
import com.cyvorix.app.gesturelock.activity.CreateGesturePasswordActivity;
import com.cyvorix.app.gesturelock.activity.UnlockGesturePasswordActivity;
import com.cyvorix.app.gesturelock.pattern.GestureLockManager;
import com.cyvorix.app.gesturelock.view.LockPatternView;
import com.cyvorix.app.http.GestureHasher;
import com.cyvorix.app.util.DateUtils;
import com.cyvorix.app.util.PrefsStore;
import com.cyvorix.app.view.GifView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shell jobs 1-5: the start, the main tabs, the version update, the open-account prompt and the
 * gesture password (create, unlock, modify), run as a user runs them against the stand-in.
 */
public class ShellJobsTest extends AppTestCase {

	/** The launcher opens AppStartActivity; its start page finishes and it opens the next screen. */
	private static ActivityController<Activity> launch() {
		// An explicit component on a MAIN/LAUNCHER intent gives AppStartActivity the same intent a
		// home-screen launch sends.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.cyvorix.app", AppStartActivity.class.getName());
		AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class, launcher).setup().get();
		WebView web = start.findViewById(R.id.web_start);
		// The shadow WebView loads nothing, so its client is told directly that the last requested
		// URL finished; this is what lets the start screen move on.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// Runs main-looper tasks due within three seconds, so a jump the start screen delayed has
		// fired before isFinishing() is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(start.isFinishing());
		return follow(start);
	}

	/** As next(), keeping the controller to pause and resume the screen. */
	private static ActivityController<Activity> follow(Activity from) {
		// getNextStartedActivity() removes the intent from the shadow's queue, so each started
		// screen is followed once. With none started the intent is null and follow(Intent) fails
		// on getComponent().
		return follow(shadowOf(from).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> follow(Intent intent) {
		try {
			// The class to build is taken from the intent's explicit component, so an implicit
			// intent cannot be followed.
			Class<Activity> target = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() runs create, start, postCreate, resume and makes the window visible. The
			// controller is returned rather than the activity so tests can pause, resume or
			// recreate the same instance.
			ActivityController<Activity> controller = Robolectric.buildActivity(target, intent).setup();
			settle();
			return controller;
		} catch (ClassNotFoundException e) {
			// A component naming a class not on the test classpath ends the test with an unchecked
			// exception.
			throw new IllegalStateException(e);
		}
	}

	/** Draws the cells ("0125": row * 3 + column) on the lock view with a quick finger: down, a move to each next cell, up. */
	private static void drawPattern(Activity screen, int viewId, String cells) {
		// The grid is taken as the largest square inside the padding, centred, with each cell a
		// third of it. For example, a 300×400 view with no padding gives size 300, left 0, top 50,
		// so cell 5 (row 1, column 2) is touched at x = 100 × 2.5 = 250, y = 50 + 100 × 1.5 = 200.
		LockPatternView view = screen.findViewById(viewId);
		// The view must already be laid out; a zero width would put every point on the padding
		// corner.
		assertTrue(view.getWidth() > 0);
		float size = Math.min(view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
				view.getHeight() - view.getPaddingTop() - view.getPaddingBottom());
		float left = view.getPaddingLeft() + (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight() - size) / 2;
		float top = view.getPaddingTop() + (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom() - size) / 2;
		long down = SystemClock.uptimeMillis();
		// Runs length + 1 times: DOWN on the first cell, MOVE to each following cell, then UP at
		// the last cell, which Math.min repeats. "0125" gives DOWN 0, MOVE 1, 2, 5, UP 5 at 0, 80,
		// 160, 240 and 320 ms. An empty string fails on charAt(-1).
		for (int i = 0; i <= cells.length(); i++) {
			int cell = cells.charAt(Math.min(i, cells.length() - 1)) - '0';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 80, action,
					left + size / 3 * (cell % 3 + 0.5f), top + size / 3 * (cell / 3 + 0.5f), 0));
		}
		// Runs what the view and its listener posted on the main looper, so prompts and toasts are
		// set before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Renders the dialog's decor view into a bitmap of its own size and writes it as
	 * target/start/<name>.png, replacing any earlier file of that name. The dialog must be laid
	 * out, since createBitmap rejects a zero size.
	 */
	private static void drawDialog(Dialog dialog, String name) throws IOException {
		View root = dialog.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/start").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static String storedGesture(String mobile) {
		// The gesture the app stored for this mobile; tests compare it with gestureOf() of the
		// cells they drew.
		return new GesturePasswordManager(RuntimeEnvironment.getApplication()).findByPhoneNo(mobile).getGesturePassword();
	}

	private static String gestureOf(String cells) {
		// Builds the expected stored value as the app would: digits to cells, cells to the hash
		// that patternToHash gives, then GestureHasher.encode.
		return GestureHasher.encode(GestureLockManager.patternToHash(GestureLockManager.stringToPattern(cells)));
	}

	/** Waits for the latest dialog to show the text. */
	private static Dialog dialogShowing(String text) {
		// Only the latest dialog is checked, and it must be showing. An earlier dialog with the
		// text, or one already dismissed, does not match.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
		return ShadowDialog.getLatestDialog();
	}

	// ---------------------------------------------------------------- 1. start

	@Test
	public void startOpensMainUnlockOrLoginByState() throws Exception {
		// Called in tests that do not exercise the update dialog. With no account, the start opens
		// MainActivity.
		updatePromptClosedToday();
		assertEquals(MainActivity.class, launch().get().getClass());

		// After signing up, the next launch opens the gesture unlock screen instead.
		signUp("13500000011", "pass1234");
		Activity unlock = launch().get();
		assertEquals(UnlockGesturePasswordActivity.class, unlock.getClass());
		draw(unlock, "jobs5-unlock");

		// With this preference set, the start opens LoginActivity with jumpLogintag 3, even though
		// the account is still signed up.
		PrefsStore.put(RuntimeEnvironment.getApplication(), "loginOut_SharedPreferences", true);
		Activity login = launch().get();
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals(3, login.getIntent().getIntExtra("jumpLogintag", 0));
	}

	// ---------------------------------------------------------------- 2. main tabs

	@Test
	public void mainTabsSwitchAndAccountNeedsLoginWithGesture() throws Exception {
		updatePromptClosedToday();
		ActivityController<Activity> controller = launch();
		MainActivity main = (MainActivity) controller.get();
		assertTrue(texts(main.getWindow().getDecorView()).contains("借款项目"));

		// Choosing the safety tab must show its fragment and hide the home fragment. The
		// fragment's WebView must have been pointed at the bundled asset, which open() proves
		// exists by not throwing.
		main.findViewById(R.id.rb_safetyguarantee_toolbar).performClick();
		settle();
		Fragment safety = main.getSupportFragmentManager().findFragmentByTag("fragmentsafetyguarantee");
		assertTrue(safety.isVisible());
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("fragmenthome").isVisible());
		WebView web = safety.getView().findViewById(R.id.webview);
		assertEquals("file:///android_asset/safe/index.html", shadowOf(web).getLastLoadedUrl());
		main.getAssets().open("safe/index.html").close();
		draw(main, "jobs5-safety");

		// Without a login, the account tab starts LoginActivity. When the screen comes back
		// through pause and resume, the home tab is shown and checked again.
		main.findViewById(R.id.rb_MyAccount_toolbar).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		controller.pause().resume();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("fragmenthome").isVisible());
		assertTrue(((RadioButton) main.findViewById(R.id.rb_homepage_toolbar)).isChecked());

		// Once signed up, the same click shows the account fragment in place. The null confirms no
		// activity was started after the login intent consumed above.
		signUp("13500000021", "pass1234");
		main.findViewById(R.id.rb_MyAccount_toolbar).performClick();
		settle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("fragmentMyAccount").isVisible());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The first back press only shows a toast; the second finishes the activity.
		main.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	// ---------------------------------------------------------------- 3. version update

	@Test
	public void newerVersionOffersUpdateWhichDownloadsAndOpensInstaller() throws Exception {
		// Mounted external storage is set before the launch so that the update download has
		// somewhere to be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = (MainActivity) launch().get();
		// No updatePromptClosedToday() is called here, so the launch shows the update dialog.
		Dialog update = dialogShowing("立即更新");
		drawDialog(update, "jobs5-update");
		// The first row of the update content must fit on one line.
		assertEquals(1, ((TextView) ((ViewGroup) update.findViewById(R.id.ll_content)).getChildAt(0)).getLineCount());
		String shown = texts(update.getWindow().getDecorView());
		assertTrue(shown, shown.contains("新增回款日历按日查看") && shown.contains("优化债权转让购买流程"));
		update.findViewById(R.id.btn_query).performClick();
		// peekNextStartedActivity() leaves the intent queued, so the wait can poll until an
		// ACTION_VIEW appears; getNextStartedActivity() then takes it.
		waitFor(() -> {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return started != null && Intent.ACTION_VIEW.equals(started.getAction());
		});
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The link the server gives for platform "A" is fetched again and must match, byte for
		// byte, the file the installer intent points at.
		String link = JSON.parseObject(request(main, "/api/version", "facility", "A"))
				.getString("android_download_link");
		assertArrayEquals(new URL(link).openStream().readAllBytes(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		settle();
		// After the installer opens, no shown dialog may still display the progress text or the
		// failure text.
		for (Dialog shownDialog : ShadowDialog.getShownDialogs()) {
			assertFalse(shownDialog.isShowing() && texts(shownDialog.getWindow().getDecorView()).matches("(?s).*(正在更新|下载失败).*"));
		}
	}

	@Test
	public void closingUpdateDialogRemembersToday() throws Exception {
		launch();
		Dialog update = dialogShowing("立即更新");
		// Closing the dialog stores today's date, in DATEFORMAT7, under PromptUpdateDate. The
		// second launch must then show no update dialog, which is the state
		// updatePromptClosedToday() prepares in the other tests.
		update.findViewById(R.id.img_close).performClick();
		assertFalse(update.isShowing());
		assertEquals(DateUtils.formatDate(new Date(), DateUtils.DateFormatStyle.DATEFORMAT7),
				PrefsStore.get(RuntimeEnvironment.getApplication(), "PromptUpdateDate", ""));
		launch();
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing() && texts(shown.getWindow().getDecorView()).contains("立即更新"));
		}
	}

	// ---------------------------------------------------------------- 4. open-account prompt

	@Test
	public void startWithoutCustodyAccountPromptsToOpenOne() throws Exception {
		signUp("13500000041", "pass1234");
		updatePromptClosedToday();
		Activity unlock = launch().get();
		// "0125" is accepted as the signed-up account's gesture, and unlocking leads to
		// MainActivity.
		drawPattern(unlock, R.id.gesturepwd_unlock_lockview, "0125");
		assertEquals("解锁成功", ShadowToast.getTextOfLatestToast());
		MainActivity main = (MainActivity) follow(unlock).get();
		// The new account has no custody account yet, so MainActivity shows the open-account
		// dialog. Its button starts WebViewHuiFuActivity with the open-account page.
		Dialog prompt = dialogShowing("开通资金托管账户后才可以进行投标操作");
		drawDialog(prompt, "jobs5-openaccount");
		prompt.findViewById(R.id.btn_immediately_open_up).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Activity custody = follow(main).get();
		assertEquals(WebViewHuiFuActivity.class, custody.getClass());
		assertTrue(custodyPage(custody).contains("开通资金托管账户"));
	}

	// ---------------------------------------------------------------- guide pages (deprecated screen)

	/**
	 * The phone's GIF decoder for android.graphics.Movie, which Robolectric lacks (it answers
	 * null): reads the GIF with ImageIO and draws its first frame.
	 */
	@Implements(Movie.class)
	public static class ShadowGifMovie {
		/**
		 * The first GIF frame only; every draw paints it.
		 */
		private Bitmap frame;
		/**
		 * Total of all frame delays in milliseconds.
		 */
		private int duration;

		@Implementation
		protected static Movie decodeStream(InputStream in) throws IOException {
			// The first GIF reader that ImageIO offers reads the stream; frame 0 is decoded in
			// full.
			ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
			reader.setInput(ImageIO.createImageInputStream(in));
			BufferedImage first = reader.read(0);
			// The Movie is made through its long constructor, with 1 as the handle, and
			// Shadow.extract then gives the instance of this class attached to it.
			Movie movie = ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
			ShadowGifMovie shadow = Shadow.extract(movie);
			// ARGB pixels from the first frame are copied row by row, the scan width being the
			// image width, into an ARGB_8888 bitmap.
			int[] pixels = first.getRGB(0, 0, first.getWidth(), first.getHeight(), null, 0, first.getWidth());
			shadow.frame = Bitmap.createBitmap(pixels, first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
			// GIF delays count hundredths of a second, so each is multiplied by 10. Three frames
			// with delayTime 10 give a duration of 300 ms.
			for (int i = 0; i < reader.getNumImages(true); i++) {
				IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
				shadow.duration += 10 * Integer.parseInt(((IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
			}
			return movie;
		}

		@Implementation
		protected int width() {
			return frame.getWidth();
		}

		@Implementation
		protected int height() {
			return frame.getHeight();
		}

		@Implementation
		protected int duration() {
			return duration;
		}

		@Implementation
		protected boolean setTime(int time) {
			// The time is ignored and always reported as set, so the picture never advances past
			// the first frame.
			return true;
		}

		@Implementation
		protected void draw(Canvas canvas, float x, float y) {
			canvas.drawBitmap(frame, x, y, null);
		}
	}

	@Test
	@Config(shadows = ShadowGifMovie.class)
	public void welcomeGuidePagesSwipe() throws Exception {
		// The guide has four pages. Each pass swipes left from x 600 to x 100: five 100-pixel
		// moves 30 ms apart, then UP at 180 ms. Each swipe must land exactly one page further; a
		// second of looper time lets the scroll finish.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = welcome.findViewById(R.id.showwelom_page);
		assertEquals(4, pager.getAdapter().getCount());
		draw(welcome, "jobs5-welcome-gif");
		for (int page = 1; page <= 3; page++) {
			long down = SystemClock.uptimeMillis();
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 600, 600, 0));
			for (int step = 1; step <= 5; step++) {
				pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 30, MotionEvent.ACTION_MOVE, 600 - step * 100, 600, 0));
			}
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 180, MotionEvent.ACTION_UP, 100, 600, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(page, pager.getCurrentItem());
		}
		draw(welcome, "jobs5-welcome");
		// The go-to-main button records "isFirstStart" under the key of the same name.
		welcome.findViewById(R.id.btn_gomain).performClick();
		assertEquals("isFirstStart", PrefsStore.get(welcome, "isFirstStart", ""));
	}

	// ---------------------------------------------------------------- 5. gesture password

	@Test
	public void modifyChecksLoginPasswordThenCreatesNewGesture() throws Exception {
		signUp("13500000051", "pass1234");
		AccountSecuritySetActivity security = Robolectric.buildActivity(AccountSecuritySetActivity.class).setup().get();
		settle();
		security.findViewById(R.id.rl_gesture_password).performClick();
		Activity modify = follow(security).get();
		EditText password = modify.findViewById(R.id.et_input_password);
		// A wrong login password gets the error dialog and stays on the screen; once that dialog
		// is confirmed, the right password leads on to CreateGesturePasswordActivity.
		password.setText("wrong999");
		draw(modify, "jobs5-modify");
		modify.findViewById(R.id.btn_next).performClick();
		dialogShowing("密码输入错误").findViewById(R.id.tv_confirm).performClick();
		password.setText("pass1234");
		modify.findViewById(R.id.btn_next).performClick();
		waitFor(() -> shadowOf(modify).peekNextStartedActivity() != null);
		Activity create = follow(modify).get();
		assertEquals(CreateGesturePasswordActivity.class, create.getClass());
		TextView prompt = create.findViewById(R.id.tv_gestures_password_prompt);

		// Three cells are refused with a toast asking for at least four.
		drawPattern(create, R.id.gesturepwd_create_lockview, "036");
		assertEquals("至少连接4个点，请重新绘制", ShadowToast.getTextOfLatestToast());
		// A valid first drawing moves the prompt to the confirm step.
		drawPattern(create, R.id.gesturepwd_create_lockview, "1476");
		assertEquals("请再次绘制解锁图案", prompt.getText().toString());
		draw(create, "jobs5-create-confirm");
		// A second drawing that differs resets the prompt. The next "1476" is therefore a fresh
		// first drawing, and only the one after it confirms.
		drawPattern(create, R.id.gesturepwd_create_lockview, "1478");
		assertEquals("与上次绘制不一致，请重新绘制", prompt.getText().toString());
		drawPattern(create, R.id.gesturepwd_create_lockview, "1476");
		drawPattern(create, R.id.gesturepwd_create_lockview, "1476");
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		// Once saved, the screen finishes without starting another. The stored value equals the
		// encoded "1476".
		assertTrue(create.isFinishing());
		assertNull(shadowOf(create).getNextStartedActivity());
		assertEquals(gestureOf("1476"), storedGesture("13500000051"));
	}

	@Test
	public void unlockOpensMainAndFiveWrongOrForgotLeadToLogin() throws Exception {
		signUp("13500000052", "pass1234");
		updatePromptClosedToday();
		Activity unlock = launch().get();
		drawPattern(unlock, R.id.gesturepwd_unlock_lockview, "0125");
		assertTrue(unlock.isFinishing());
		Activity main = follow(unlock).get();
		assertEquals(MainActivity.class, main.getClass());
		// The open-account prompt is closed first so that it cannot be taken for a later dialog.
		dialogShowing("立即开通").findViewById(R.id.img_delet).performClick(); // closes the open-account prompt
		// the screen is unlocked again: the gesture is asked again
		main.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		unlock = follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
		assertEquals(UnlockGesturePasswordActivity.class, unlock.getClass());
		// Four wrong drawings leave the prompt with one try left.
		for (int i = 1; i <= 4; i++) {
			drawPattern(unlock, R.id.gesturepwd_unlock_lockview, "3478");
		}
		TextView prompt = unlock.findViewById(R.id.tv_gestures_password_prompt);
		assertEquals("绘制手势密码错误，请重新绘制，还有1次机会", prompt.getText().toString());
		// A two-cell drawing only gets the too-short toast and does not use that last try: the
		// next wrong drawing is the fifth and brings the over-five dialog.
		drawPattern(unlock, R.id.gesturepwd_unlock_lockview, "01");
		assertEquals("输入长度不够，请重试", ShadowToast.getTextOfLatestToast());
		draw(unlock, "jobs5-unlock-wrong");
		drawPattern(unlock, R.id.gesturepwd_unlock_lockview, "3478");
		// Confirming that dialog sends the user to LoginActivity with jumpLogintag 2.
		dialogShowing("手势密码错误超过5次").findViewById(R.id.tv_confirm).performClick();
		Intent login = shadowOf(unlock).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(2, login.getIntExtra("jumpLogintag", 0));

		// A fresh launch still opens the unlock screen. "Forgot" asks for confirmation, then opens
		// LoginActivity with jumpLogintag 1.
		Activity again = launch().get();
		again.findViewById(R.id.tv_gesture_forget).performClick();
		dialogShowing("你需要输入登录密码来重设手势密码").findViewById(R.id.tv_confirm).performClick();
		login = shadowOf(again).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("jumpLogintag", 0));
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void patternStringAndHashRoundTrip() throws Exception {
		// Digit d stands for cell (d / 3, d % 3), so "0125" gives the top row and then the middle
		// row's right cell. The hash is SHA-1 over the cell indexes in drawing order, so the
		// reversed drawing gives a different stored value.
		List<LockPatternView.Cell> pattern = GestureLockManager.stringToPattern("0125");
		assertEquals(Arrays.asList(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(0, 1),
				LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2)), pattern);
		assertEquals("0125", GestureLockManager.patternToString(pattern));
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(new byte[] { 0, 1, 2, 5 }),
				GestureLockManager.patternToHash(pattern));
		assertNotEquals(gestureOf("0125"), gestureOf("5210"));

		// a stroke from corner to corner takes the cell it passes over
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		LockPatternView view = new LockPatternView(screen);
		view.setId(R.id.gesturepwd_unlock_lockview);
		screen.setContentView(view);
		List<List<LockPatternView.Cell>> detected = new ArrayList<>();
		view.setOnPatternListener(new LockPatternView.OnPatternListener() {
			public void onPatternStart() {
			}

			public void onPatternCleared() {
			}

			public void onPatternCellAdded(List<LockPatternView.Cell> cells) {
			}

			public void onPatternDetected(List<LockPatternView.Cell> cells) {
				// A copy is kept so that later changes to the list the view passes cannot alter
				// what was recorded.
				detected.add(new ArrayList<>(cells));
			}
		});
		// Lets layout run, so the view has a size before drawPattern() checks its width.
		shadowOf(Looper.getMainLooper()).idle();
		// A stroke from corner 0 straight to corner 8 crosses the centre cell, and the view adds
		// it, giving "048".
		drawPattern(screen, R.id.gesturepwd_unlock_lockview, "08");
		assertEquals("048", GestureLockManager.patternToString(detected.get(0)));
	}

	@Test
	public void accountJumpOpensTheAccountTabOnlyOnce() throws Exception {
		signUp("13700016001", "pass1234");
		// jumpBundle 17 makes MainActivity open on the account tab. After the user picks home, a
		// pause and resume must keep home, so the jump is applied only once.
		ActivityController<Activity> controller = follow(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("jumpBundle", 17));
		Activity main = controller.get();
		assertTrue(((RadioButton) main.findViewById(R.id.rb_MyAccount_toolbar)).isChecked());
		main.findViewById(R.id.rb_homepage_toolbar).performClick();
		controller.pause().resume();
		assertTrue(((RadioButton) main.findViewById(R.id.rb_homepage_toolbar)).isChecked());
	}

	@Test
	public void createGestureKeepsTheConfirmStepWhenRecreated() throws Exception {
		signUp("13700016002", "pass1234");
		// jumpGesturetag 1 opens the create screen directly. After one drawing the activity is
		// recreated, and it must still be at the confirm step, so the same drawing completes it.
		ActivityController<Activity> controller = follow(new Intent(RuntimeEnvironment.getApplication(), CreateGesturePasswordActivity.class).putExtra("jumpGesturetag", 1));
		drawPattern(controller.get(), R.id.gesturepwd_create_lockview, "1476");
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请再次绘制解锁图案", text(controller.get(), R.id.tv_gestures_password_prompt));
		drawPattern(controller.get(), R.id.gesturepwd_create_lockview, "1476");
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(shadows = ShadowGifMovie.class)
	public void guideGifGoesOnFromTheFrameItPausedOn() {
		// The GifView uses the ShadowGifMovie decoder. It plays for 300 ms of clock time, is
		// paused for 500 ms, then resumes. movieTime must stay at 300, so time spent paused is not
		// counted.
		GifView gif = new GifView(Robolectric.buildActivity(Activity.class).setup().get());
		gif.setMovieResource(R.raw.start_loading);
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		gif.setPaused(false);
		gif.draw(canvas);
		SystemClock.sleep(300);
		gif.draw(canvas);
		gif.setPaused(true);
		SystemClock.sleep(500);
		gif.setPaused(false);
		gif.draw(canvas);
		assertEquals(300, (int) ReflectionHelpers.getField(gif, "movieTime"));
	}
}
