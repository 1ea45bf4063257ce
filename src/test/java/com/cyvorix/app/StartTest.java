/*
 * Launches the app as the launcher does and checks that a fresh install reaches MainActivity.
 * launch() draws each screen to a file and prints its texts, so the start and the screen after it
 * can be inspected.
 */
package com.cyvorix.app;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.cyvorix.app.activity.AppStartActivity;
import com.cyvorix.app.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the launcher opens AppStartActivity; once its start page has finished it
 * opens the next screen, which is drawn to target/start/ and whose texts are printed.
 */
public class StartTest extends AppTestCase {

	/** Launches as the launcher does and follows the screens the start opens. */
	static Activity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.cyvorix.app", AppStartActivity.class.getName());
		AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class, launcher).setup().get();
		// The start screen is drawn before the page-finished report, so it shows its state while
		// loading.
		show(start, "1-start");
		WebView web = start.findViewById(R.id.web_start);
		// The WebView runs nothing here: report the start page finished, as it would.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// Runs the start screen's delayed work, up to three seconds, so that next() finds the
		// activity it started.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity next = next(start);
		settle();
		show(next, "2-" + next.getClass().getSimpleName());
		return next;
	}

	private static void show(Activity activity, String name) throws Exception {
		// Prints the screen's class, the value draw() returns for it, and every text in its
		// window.
		System.out.println("== " + activity.getClass().getSimpleName() + " -> " + draw(activity, name));
		System.out.println(texts(activity.getWindow().getDecorView()));
	}

	@Test
	public void freshInstallOpensTheHomeTab() throws Exception {
		Activity shown = launch();
		assertTrue(shown instanceof MainActivity);
	}
}
