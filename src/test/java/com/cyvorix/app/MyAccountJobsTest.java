/*
 * Drives the my-account screens end to end under Robolectric. Each test first builds a user's
 * history through server requests whose custody pages are confirmed, then opens the account tab of
 * the main screen and walks into recharge, withdraw, bank cards, account security or messages as a
 * user's taps would. Screens hand on to each other through next, deliverToBridge and returnResult,
 * so a flow must keep the app's own order: start the screen, confirm its custody page, pass
 * results back from the innermost screen outward, then settle the looper before reading balances.
 * The click guard shared by the screens is waited out by tap between taps on one screen.
 */
package com.cyvorix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorix.app.activity.LoadWebViewActivity;
import com.cyvorix.app.activity.MainActivity;
import com.cyvorix.app.activity.myaccount.AccountSecuritySetActivity;
import com.cyvorix.app.activity.myaccount.BindBankCardActivity;
import com.cyvorix.app.activity.myaccount.MessageActivity;
import com.cyvorix.app.activity.myaccount.MoneyRecordActivity;
import com.cyvorix.app.activity.myaccount.MyBidRecordActivity;
import com.cyvorix.app.activity.myaccount.RealnameAuthenticationActivity;
import com.cyvorix.app.activity.myaccount.RechargeActivity;
import com.cyvorix.app.activity.myaccount.ReturnMoneyCalendarActivity;
import com.cyvorix.app.activity.myaccount.SystemSetActivity;
import com.cyvorix.app.activity.myaccount.WithdrawActivity;
import com.cyvorix.app.view.DialogHelper;
import com.cyvorix.app.view.MessageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My account (jobs 17-21): the overview, recharge, withdraw, bank cards and account security,
 * each started where the user starts it, against the stand-in.
 */
public class MyAccountJobsTest extends AppTestCase {

	/** DialogHelper keeps one dialog for the process: drop one an earlier test left open. */
	@Before
	public void noDialogLeftOpen() {
		// Building a throwaway activity gives create a context, and dismissing what it returns
		// closes whatever dialog is kept, so a later getLatestDialog or openAccountOffer cannot
		// find one from an earlier test.
		DialogHelper.create(Robolectric.buildActivity(Activity.class).setup().get()).dismiss();
	}

	/**
	 * Signs the mobile up and opens its custody account (张三丰) through the gateway page; binds
	 * a 招商银行 card and recharges when given.
	 */
	private static void account(String mobile, String cardNo, String recharge) throws Exception {
		// Every user here shares one password, so only the mobile tells users apart and each test
		// uses its own number.
		signUp(mobile, "abc12345");
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The id number ends in the mobile's last four digits, so each user's is distinct. For
		// example, 13800000005 gives 110101199001010005, eighteen characters, which the security
		// test expects masked as 1101************05.
		custody(request(screen, "/api/authentication"), "realName", "张三丰", "idNumber", "11010119900101" + mobile.substring(7));
		// A null card number or recharge amount skips that step, leaving a user without a card or
		// with a zero balance for the tests that need one.
		if (cardNo != null) {
			custody(request(screen, "/api/bindCard"), "bankName", "招商银行", "cardNo", cardNo);
		}
		if (recharge != null) {
			custody(request(screen, "/api/recharge", "money", recharge));
		}
	}

	private static void custody(String html, String... keysAndValues) throws Exception {
		String json = confirmCustody(html, keysAndValues);
		// The reply is the assertion message, so a refused confirmation shows the server's whole
		// answer, and any reply without exceptionCode 501 fails the setup at once.
		assertTrue(json, json.contains("\"exceptionCode\":501"));
	}

	/** The main screen on its account tab, logged in with a gesture. */
	private static MainActivity accountTab() {
		updatePromptClosedToday();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clicking the toolbar's account button switches tabs as a finger does. Settle then lets
		// the tab's requests answer before shown draws it.
		main.findViewById(R.id.rb_MyAccount_toolbar).performClick();
		settle();
		return shown(main);
	}

	/** Lets the amounts finish counting up and draws the screen, as frames would. */
	private static <T extends Activity> T shown(T screen) {
		// One second of looper time lets the animated amounts reach their final values. Reading
		// tv_total_assets sooner could give a figure still counting up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Each pass draws the whole window into a bitmap of the decor view's size, which runs
		// every view's onDraw as a frame would, twice in a row.
		for (int i = 0; i < 2; i++) {
			View root = screen.getWindow().getDecorView();
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		return screen;
	}

	/**
	 * Matches only a menu row whose whole text is the name followed by one newline, so a row with
	 * any other text beside its name never matches. A missing name fails with that name as the
	 * message.
	 */
	private static View item(Activity main, String name) {
		LinearLayout items = main.findViewById(R.id.ll_function_item);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (texts(items.getChildAt(i)).equals(name + "\n")) {
				return items.getChildAt(i);
			}
		}
		throw new AssertionError(name);
	}

	/** A tap ClickGuard lets through (it drops taps within a second of the last). */
	private static void tap(View view) throws InterruptedException {
		// 1001 ms is just over the guard's one-second window, so two taps in a row on one screen
		// both count. Without it the second tap would be dropped and the awaited screen would
		// never open.
		Thread.sleep(1001);
		view.performClick();
		// Idling runs what the click posted, such as a started screen or a toast, before the
		// caller checks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands a finished screen's result to the screen that started it for one. */
	private static void returnResult(Activity finished, Activity starter) {
		// Only a finishing screen has a result to pass back. The starter then receives the
		// finished screen's own intent with its result code and data, as when that screen closes.
		assertTrue(finished.isFinishing());
		shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static void assertNotesPage(Activity screen, String url, String title) throws Exception {
		// tv_right is the notes link on both the recharge and the withdraw screen.
		tap(screen.findViewById(R.id.tv_right));
		LoadWebViewActivity notes = next(screen);
		assertEquals(url, shadowOf((WebView) notes.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(title, text(notes, R.id.tv_title));
		RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length())).close();
	}

	@Test
	public void overviewShowsAssetsMessagesAndOpensEveryScreen() throws Exception {
		// Recharging 1234.5 and then investing 100 in bid 101 gives the figures below: total
		// 1,234.50, available 1,234.50 - 100 = 1,134.50, frozen 100.00 and no interest yet.
		account("13800000001", null, "1234.5");
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		custody(request(screen, "/api/bid/invest", "bidId", "101", "investAmount", "100"));
		// Keeping only the digits turns the unread reply into the bare count the badge is compared
		// with.
		String unreads = request(screen, "/api/queryUnreadMessage").replaceAll("\\D", "");
		MainActivity main = accountTab();
		draw(main, "jobs8a-overview");
		assertEquals("u13800000001", text(main, R.id.tv_name));
		assertEquals("￥1,234.50", text(main, R.id.tv_total_assets));
		assertEquals("￥1,134.50", text(main, R.id.tv_available_money));
		assertEquals("￥100.00", text(main, R.id.tv_freeze_money));
		assertEquals("￥0.00", text(main, R.id.tv_due_in_interest));
		// The badge keeps its text in a private field named count, which is read here by
		// reflection.
		Field count = MessageView.class.getDeclaredField("count");
		count.setAccessible(true);
		assertEquals(unreads, count.get(main.findViewById(R.id.fl_message)));
		// The head image arrives after the screen is shown, so the test polls until the image view
		// holds a drawable.
		waitFor(() -> ((ImageView) main.findViewById(R.id.img_head)).getDrawable() != null);

		main.findViewById(R.id.fl_message).performClick();
		// getNextStartedActivity takes the started intent off the queue, so each check in the loop
		// below sees only the screen its own click started.
		assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The names and screens arrays are paired by index, so a menu row added here needs an
		// entry in both.
		String[] names = { "回款日历", "投标记录", "充值", "提现", "资金记录", "账户安全", "系统设置" };
		Class<?>[] screens = { ReturnMoneyCalendarActivity.class, MyBidRecordActivity.class, RechargeActivity.class,
				WithdrawActivity.class, MoneyRecordActivity.class, AccountSecuritySetActivity.class, SystemSetActivity.class };
		for (int i = 0; i < names.length; i++) {
			item(main, names[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(names[i], screens[i].getName(), started.getComponent().getClassName());
			if (screens[i] == WithdrawActivity.class) {
				// Withdraw receives the available amount as text already formatted by the
				// overview, not as a number.
				assertEquals("￥1,134.50", started.getStringExtra("available_money"));
			}
		}
	}

	@Test
	public void rechargeChecksTheAmountAndRaisesTheBalanceThroughTheCustodyPage() throws Exception {
		// The card is bound but nothing is recharged, so the balance starts at zero and the 300
		// recharge below makes it 300.00.
		account("13800000002", "6225880112345678", null);
		MainActivity main = accountTab();
		item(main, "充值").performClick();
		RechargeActivity recharge = next(main);
		settle();
		draw(recharge, "jobs8a-recharge");
		// The card row shows the bank name and the card's last four digits, 5678 from
		// 6225880112345678.
		assertEquals("招商银行（尾号5678）", text(recharge, R.id.tv_bank_card));
		assertEquals("请输入大于100元的正整数", ((EditText) recharge.findViewById(R.id.et_input_money)).getHint().toString());
		// Each pair is an amount typed and the toast it must raise: empty, 99 below the minimum of
		// 100, and 500001 just above the 500000 maximum. None of them may start the custody page.
		String[][] refused = { { "", "金额不能为空" }, { "99", "请输入大于100元的正整数" }, { "500001", "最高金额不能大于500000元" } };
		for (String[] amount : refused) {
			type(recharge, R.id.et_input_money, amount[0]);
			tap(recharge.findViewById(R.id.btn_recharge));
			assertEquals(amount[1], ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(recharge).peekNextStartedActivity());
		}
		type(recharge, R.id.et_input_money, "300");
		tap(recharge.findViewById(R.id.btn_recharge));
		settle();
		Activity custody = next(recharge);
		// The custody page is confirmed with no extra fields and its reply handed to that screen's
		// bridge. The screen must then be finishing for returnResult.
		deliverToBridge(custody, confirmCustody(custodyPage(custody)));
		// Results travel back innermost first: custody to recharge, then recharge to the main
		// screen, which then shows the success dialog.
		returnResult(custody, recharge);
		returnResult(recharge, main);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(done.isShowing());
		assertEquals("充值成功，请查看资金变动~", shadowOf(done).getMessage().toString());
		settle();
		// shown draws the main screen again after settle, so the refreshed balance has finished
		// counting before it is read.
		assertEquals("￥300.00", text(shown(main), R.id.tv_available_money));

		// A fresh recharge screen is opened for the notes link, since the first one has finished.
		item(main, "充值").performClick();
		recharge = next(main);
		assertNotesPage(recharge, "file:///android_asset/recharge.html", "充值说明");
	}

	@Test
	public void withdrawNeedsACardAndLowersTheBalanceThroughTheCustodyPage() throws Exception {
		// 500 is recharged but no card is bound, so the first withdraw screen must ask for a card.
		account("13800000003", null, "500");
		MainActivity main = accountTab();
		item(main, "提现").performClick();
		WithdrawActivity withdraw = next(main);
		settle();
		// The bind prompt is taken as the latest dialog of any kind, and its text is searched
		// through the whole window.
		AlertDialog bindFirst = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(texts(bindFirst.getWindow().getDecorView()).contains("您还没有绑定银行卡"));
		TextView bind = bindFirst.findViewById(R.id.tv_confirm);
		assertEquals("立即绑卡", bind.getText().toString());
		bind.performClick();
		assertEquals(BindBankCardActivity.class.getName(), shadowOf(withdraw).getNextStartedActivity().getComponent().getClassName());
		// Choosing to bind leaves withdraw: the tap starts the bind card screen and withdraw
		// finishes itself.
		assertTrue(withdraw.isFinishing());

		// The card is bound through a direct request, not through the bind screen.
		custody(request(main, "/api/bindCard"), "bankName", "招商银行", "cardNo", "6225880187654321");
		item(main, "提现").performClick();
		withdraw = next(main);
		settle();
		draw(withdraw, "jobs8a-withdraw");
		assertEquals("￥500.00", text(withdraw, R.id.tv_available_money));
		assertEquals("招商银行（尾号4321）", text(withdraw, R.id.tv_bank_card));
		// Typing 600 with 500 available leaves 500 in the field, so the amount is capped at the
		// balance while it is typed.
		type(withdraw, R.id.et_input_money, "600");
		assertEquals("500", text(withdraw, R.id.et_input_money));
		// 0 passes the cap but fails the minimum, so it raises the one-yuan toast and starts
		// nothing.
		type(withdraw, R.id.et_input_money, "0");
		tap(withdraw.findViewById(R.id.btn_withdraw));
		assertEquals("请输入大于1元的正整数", ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.et_input_money, "200");
		tap(withdraw.findViewById(R.id.btn_withdraw));
		settle();
		Activity custody = next(withdraw);
		deliverToBridge(custody, confirmCustody(custodyPage(custody)));
		returnResult(custody, withdraw);
		returnResult(withdraw, main);
		assertEquals("提现成功，提现金额会\n在1-3个工作日到账", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		settle();
		// 500 - 200 = 300.00 remains available after the withdrawal.
		assertEquals("￥300.00", text(shown(main), R.id.tv_available_money));

		item(main, "提现").performClick();
		withdraw = next(main);
		assertNotesPage(withdraw, "file:///android_asset/withdraw.html", "提现说明");
	}

	@Test
	public void bankCardsBindOneThroughTheCustodyPageThenListItMasked() throws Exception {
		// With no card and no money, the card list opens empty with only the add row.
		account("13800000004", null, null);
		MainActivity main = accountTab();
		item(main, "账户安全").performClick();
		AccountSecuritySetActivity security = next(main);
		settle();
		tap(security.findViewById(R.id.rl_bankcard_binding));
		BindBankCardActivity cards = next(security);
		settle();
		draw(cards, "jobs8a-cards-empty");
		assertEquals(View.VISIBLE, cards.findViewById(R.id.rl_add).getVisibility());
		assertEquals(View.GONE, cards.findViewById(R.id.ll_bind_card_item).getVisibility());
		tap(cards.findViewById(R.id.tv_add));
		settle();
		Activity custody = next(cards);
		// The bank name and card number are passed as extra fields at confirmation, since the add
		// row opens the custody page without them.
		deliverToBridge(custody, confirmCustody(custodyPage(custody), "bankName", "中国银行", "cardNo", "6013820800012349"));
		// Nothing is passed back here. The list is reopened from the security screen instead,
		// while the last test hands the result to the same list.
		assertTrue(custody.isFinishing());

		tap(security.findViewById(R.id.rl_bankcard_binding));
		cards = next(security);
		settle();
		draw(cards, "jobs8a-cards");
		assertEquals(View.GONE, cards.findViewById(R.id.rl_add).getVisibility());
		// The number keeps its first and last four digits with three masked groups between, so
		// 6013820800012349 gives 6013 **** **** 2349. The holder's name keeps only its first
		// character.
		assertEquals("中国银行\n持卡人：张**\n6013 **** **** 2349\n", texts(cards.findViewById(R.id.ll_bind_card_item)));
	}

	@Test
	public void accountSecurityShowsRealNameAndCardAndTheMaskedId() throws Exception {
		account("13800000005", "6222020200112233", null);
		MainActivity main = accountTab();
		item(main, "账户安全").performClick();
		AccountSecuritySetActivity security = next(main);
		settle();
		draw(security, "jobs8a-security");
		// Reading the whole window's text lets the real-name and card status be found wherever
		// their rows place it.
		String shown = texts(security.getWindow().getDecorView());
		assertTrue(shown, shown.contains("已认证(张三丰)"));
		assertTrue(shown, shown.contains("已绑定"));
		tap(security.findViewById(R.id.rl_realname_authentication));
		RealnameAuthenticationActivity realName = next(security);
		draw(realName, "jobs8a-realname");
		assertEquals("用户名：张三丰", text(realName, R.id.tv_real_name));
		// The 18-character id keeps its first four and last two characters, with twelve masked
		// between.
		assertEquals("身份证号：1101************05", text(realName, R.id.tv_id_no));
		// This check uses the security window's text, read before the real-name screen was opened.
		assertFalse(shown.contains("未认证"));
	}
	/** The open-account dialog on show. */
	private static Dialog openAccountOffer() {
		// Several dialogs may have been shown in one test, the account tab's own offer among them,
		// so the first one still showing that carries the prompt view is taken.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.tv_opening_account_prompt) != null) {
				return dialog;
			}
		}
		throw new AssertionError("no open-account dialog");
	}

	@Test
	public void withoutACustodyAccountRechargeAndWithdrawOfferToOpenOne() throws Exception {
		// Signing up without opening custody makes the account tab, withdraw and recharge each
		// show the open-account offer.
		signUp("13800000006", "abc12345");
		MainActivity main = accountTab();
		// The tab's own offer is closed first, so the next search finds the one that withdraw
		// shows.
		openAccountOffer().findViewById(R.id.img_delet).performClick();
		item(main, "提现").performClick();
		WithdrawActivity withdraw = next(main);
		settle();
		Dialog offer = openAccountOffer();
		assertEquals("开通资金托管账户后才可以进行提现。", ((TextView) offer.findViewById(R.id.tv_opening_account_prompt)).getText().toString());
		offer.findViewById(R.id.img_delet).performClick();
		// Closing the offer also finishes withdraw.
		assertTrue(withdraw.isFinishing());

		item(main, "充值").performClick();
		RechargeActivity recharge = next(main);
		settle();
		offer = openAccountOffer();
		assertEquals("开通资金托管账户后才可以进行充值", ((TextView) offer.findViewById(R.id.tv_opening_account_prompt)).getText().toString());
		// Choosing to open an account now closes the offer, starts the custody page for opening
		// one and finishes recharge.
		offer.findViewById(R.id.btn_immediately_open_up).performClick();
		settle();
		assertFalse(offer.isShowing());
		assertTrue(custodyPage(next(recharge)).contains("开通资金托管账户"));
		assertTrue(recharge.isFinishing());
	}

	@Test
	public void unreadCountsAbove99ShowAs99Plus() throws Exception {
		MessageView badge = new MessageView(RuntimeEnvironment.getApplication());
		Field count = MessageView.class.getDeclaredField("count");
		count.setAccessible(true);
		// 99 is shown as it is, while 100, the first count of three digits, is capped to 99+.
		badge.setCount("99");
		assertEquals("99", count.get(badge));
		badge.setCount("100");
		assertEquals("99+", count.get(badge));
	}

	@Test
	public void bankCardsListTheNewCardWhenTheBindPageCloses() throws Exception {
		account("13800015001", null, null);
		// The card list is built on its own, without the account tab. Its only way to learn of the
		// new card is the result handed back from the custody page.
		BindBankCardActivity cards = Robolectric.buildActivity(BindBankCardActivity.class).setup().get();
		settle();
		tap(cards.findViewById(R.id.tv_add));
		settle();
		Activity custody = next(cards);
		deliverToBridge(custody, confirmCustody(custodyPage(custody), "bankName", "中国银行", "cardNo", "6013820800012349"));
		returnResult(custody, cards);
		settle();
		assertEquals("中国银行\n持卡人：张**\n6013 **** **** 2349\n", texts(cards.findViewById(R.id.ll_bind_card_item)));
	}
}
