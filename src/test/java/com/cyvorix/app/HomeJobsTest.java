/*
 * Drives the home tab and every screen it opens: the loan and transfer lists, loan and transfer
 * details, the invest screen, custody gateway pages and result screens. Tests build screens with
 * Robolectric and move between them with next. They compare what texts shows against values the
 * server returns for the same request, so the checks follow server data. Money flows start with
 * investor, which signs up, opens custody and recharges by posting gateway forms; an invest then
 * opens a WebViewHuiFuActivity, whose page is posted and whose result goes to its bridge. Each
 * test uses a different mobile number, since all tests share one server.
 */
package com.cyvorix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvorix.app.activity.MainActivity;
import com.cyvorix.app.activity.home.BidResultActivity;
import com.cyvorix.app.activity.home.BidTargetActivity;
import com.cyvorix.app.activity.home.BorrowingDetailsActivity;
import com.cyvorix.app.activity.home.SpaceImageDetailActivity;
import com.cyvorix.app.activity.home.TransferDetailsActivity;
import com.cyvorix.app.activity.home.WebViewHuiFuActivity;
import com.cyvorix.app.activity.home.detailfragment.BidRecordFragment;
import com.cyvorix.app.activity.myaccount.LoginActivity;
import com.cyvorix.app.activity.myaccount.OpenUpActivity;
import com.cyvorix.app.activity.myaccount.RechargeActivity;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.EditTextBinder;
import com.cyvorix.app.util.PrefsStore;
import com.cyvorix.app.view.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home jobs (shared/jobs.md 11-16): the loan and transfer lists, loan and transfer details,
 * investing, buying a transfer and opening the custody account, against the stand-in.
 */
public class HomeJobsTest extends AppTestCase {
	/**
	 * The label a buy button carries while its loan or transfer can still be bought; buyable and
	 * onSale compare button text against it.
	 */
	private static final String BUY = "立即购买";
	/**
	 * Time of the last tap in ms. It is static, so the spacing also holds from one test's last tap
	 * to the next test's first.
	 */
	private static long lastTap;

	/** The main screen on its home tab, lists loaded; the update and open-account prompts already seen. */
	private static MainActivity home() {
		updatePromptClosedToday();
		PrefsStore.put(RuntimeEnvironment.getApplication(), "isCheckOpenAccount", false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until both lists have rows, so tests can pick rows by id right away.
		waitFor(() -> ((ListView) main.findViewById(R.id.list_borrow)).getCount() > 0
				&& ((ListView) main.findViewById(R.id.list_transfer)).getCount() > 0);
		return main;
	}

	/** Signs up, opens the custody account and recharges, through the stand-in. */
	private static void investor(String mobile, String money) throws Exception {
		signUp(mobile, "pass1234");
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The ID number ends in the mobile's last four digits, e.g. 13700007003 gives
		// 370000199001017003, so each investor's ID differs.
		confirmCustody(request(screen, "/api/authentication"), "realName", "测试用户", "idNumber", "37000019900101" + mobile.substring(7));
		// The recharge form needs no extra fields; a fresh investor with 1000 shows ￥1,000.00 on
		// the invest screen.
		confirmCustody(request(screen, "/api/recharge", "money", money));
	}

	/** A tap as a user makes it: the buy and confirm buttons drop taps closer than 2 s apart. */
	private static void tap(View view) throws InterruptedException {
		// Sleeps just long enough to keep taps 2.1 s apart, 100 ms more than the buttons need;
		// e.g. a tap 500 ms after the last one sleeps 1600 ms, and the first tap never waits
		// because lastTap starts at 0.
		long wait = lastTap + 2100 - System.currentTimeMillis();
		if (wait > 0) {
			Thread.sleep(wait);
		}
		lastTap = System.currentTimeMillis();
		view.performClick();
	}

	private static String shown(Activity screen) {
		return texts(screen.getWindow().getDecorView());
	}

	/** Drags a finger over the layout by dy pixels (positive pulls down). */
	private static void pull(View layout, float dy) {
		long t = SystemClock.uptimeMillis();
		// A pull down starts near the top and a pull up near the bottom, so the drag stays on
		// screen: 100 to 700 for dy 600, 800 to 200 for -600.
		float y = dy > 0 ? 100 : 800;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Ten moves of dy/10, each 10 ms apart, then the up at the end point; e.g. dy 600 passes y
		// 160, 220 and so on up to 700.
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	/** The list's shown row of the item with this id (loan id, or transfer id). */
	private static View row(ListView list, String id) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Each item goes through JSON, so any adapter item with an id property matches; the id
			// is compared as a string.
			if (id.equals(JSON.parseObject(JSON.toJSONString(item)).getString("id"))) {
				// Selecting scrolls the row into view and idle lays it out, so the child index is
				// the position minus the first visible position; a row left off screen would give
				// null.
				list.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row " + id);
	}

	private static String buttonText(Adapter adapter, ViewGroup list, int i) {
		// Asks the adapter for a fresh view with no convertView, so the label can be read for any
		// position, visible or not.
		return ((TextView) adapter.getView(i, null, list).findViewById(R.id.btn_borrow_buy)).getText().toString();
	}

	private static int buyable(ListView list) {
		int count = 0;
		for (int i = 0; i < list.getCount(); i++) {
			count += BUY.equals(buttonText(list.getAdapter(), list, i)) ? 1 : 0;
		}
		return count;
	}

	/** id of the first transfer the list offers for sale */
	private static String onSale(ListView transfers) {
		for (int i = 0; i < transfers.getCount(); i++) {
			if (BUY.equals(buttonText(transfers.getAdapter(), transfers, i))) {
				return JSON.parseObject(JSON.toJSONString(transfers.getAdapter().getItem(i))).getString("id");
			}
		}
		throw new AssertionError("no transfer on sale");
	}

	@Test
	public void homeListsPageRefreshAndCountWhatCanStillBeBought() throws Exception {
		MainActivity main = home();
		ListView loans = main.findViewById(R.id.list_borrow);
		ListView transfers = main.findViewById(R.id.list_transfer);
		// Page size 100 fetches the whole list in one reply; that size is what the app's list must
		// match.
		int total = JSON.parseObject(request(main, "/api/bid/list", "pageNumber", "1", "pageSize", "100")).getJSONArray("list").size();
		assertEquals(total, loans.getCount());
		// The badges count the rows that can still be bought; full and repaying loans are not.
		TextView loanBadge = main.findViewById(R.id.tv_borrowing_count);
		// At least one loan must be unbuyable, otherwise counting buyable rows could not be told
		// apart from counting all rows.
		assertTrue(buyable(loans) < loans.getCount());
		assertEquals(String.valueOf(buyable(loans)), loanBadge.getText().toString());
		assertEquals(String.valueOf(buyable(transfers)), ((TextView) main.findViewById(R.id.tv_transfer_count)).getText().toString());
		// Lets delayed UI work finish before the screenshot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		draw(main, "home-lists");

		// The list's parent is the pull layout. Pulling down reloads the list; after scrolling to
		// the last row, pulling up asks for more, and none come back.
		PullToRefreshLayout refresh = (PullToRefreshLayout) loans.getParent();
		pull(refresh, 600);
		// A successful refresh is seen in the layout's first shown text.
		waitFor(() -> texts(refresh).startsWith("刷新成功"));
		assertEquals(total, loans.getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		loans.setSelection(total - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pull(refresh, -600);
		// The load more at the end finds nothing left, so the count stays the same.
		waitFor(() -> texts(refresh).contains("没有更多数据了"));
		assertEquals(total, loans.getCount());

		// Logged out, the buy button leads to login.
		loans.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		tap(loans.getChildAt(0).findViewById(R.id.btn_borrow_buy));
		// With no login, only the class name of the next intent is checked; the login screen is
		// not built.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loanDetailsShowBorrowerAuditsRecordsCollateralAndFullImages() throws Exception {
		signUp("13700007001", "pass1234");
		MainActivity main = home();
		// Loan 101 is opened by clicking its row, not its buy button.
		row((ListView) main.findViewById(R.id.list_borrow), "101").performClick();
		BorrowingDetailsActivity details = next(main);
		// settle gives the detail screen's several requests time to land, since no single view
		// shows that all of them have arrived.
		settle();
		// Sends the same detail and borrower requests the screen makes, so the checks use server
		// values rather than fixed copies.
		JSONObject loan = JSON.parseObject(request(details, "/api/bid/detail", "bidId", "101"));
		JSONObject borrower = JSON.parseObject(request(details, "/api/bid/bidUserAndAudit", "bidId", "101"));
		String screen = shown(details);
		// Shown text runs in view order: title, rate, amount, then remaining amount, each followed
		// by a newline.
		assertTrue(screen, screen.contains("保证贷个人经营周转借款\n12.00\n100,000.00\n" + loan.getString("residualAmount")));
		assertTrue(screen.contains("投资￥10,000.00，预期收益￥" + loan.getString("referEarnings")));
		assertTrue(screen.contains("姓名\n张**\n性别\n男"));
		for (Object audit : borrower.getJSONArray("auditItems")) {
			assertTrue(screen.contains(((JSONObject) audit).getString("itemName")));
		}
		assertTrue(screen.contains("成功借款" + borrower.getString("successBidCount") + "次"));
		assertEquals(BUY, ((TextView) details.findViewById(R.id.btn_panic_buying)).getText().toString());
		// Drags the first page of the details container up by 600 px before the screenshot.
		pull(((ViewGroup) details.findViewById(R.id.scrollviewcontainer)).getChildAt(0), -600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		draw(details, "home-loan-details");

		details.findViewById(R.id.tv_bid_record).performClick();
		// The record tab's count is compared with the first ten records of the same list request.
		JSONArray bids = JSON.parseObject(request(details, "/api/bid/bidInvestList", "bidId", "101", "pageNumber", "1", "pageSize", "10")).getJSONArray("list");
		ListView records = details.findViewById(R.id.list_bid_record);
		assertEquals(bids.size(), records.getCount());
		JSONObject last = bids.getJSONObject(0);
		// A record row reads index, first character of the name plus **, time, then the amount
		// with grouping and two decimals, e.g. 10000 becomes ￥10,000.00.
		assertEquals("1\n" + last.getString("name").charAt(0) + "**\n" + last.getString("time") + "\n￥"
				+ String.format("%,.2f", last.getDoubleValue("invest_amount")) + "\n", texts(records.getChildAt(0)));

		details.findViewById(R.id.tv_collateral_info).performClick();
		GridView grid = details.findViewById(R.id.grid_photo);
		// Three collateral photos are expected; tapping the second must open the viewer on page
		// index 1.
		waitFor(() -> grid.getChildCount() == 3);
		assertEquals("2/3", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_count)).getText().toString());
		grid.getChildAt(1).findViewById(R.id.img_square).performClick();
		SpaceImageDetailActivity viewer = next(details);
		ViewPager pager = viewer.findViewById(R.id.viewpage_img);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(shown(viewer).contains("门店营业执照"));
		FrameLayout second = null;
		// The page is picked by its 2/3 label instead of by child index; if several match, the
		// last one wins.
		for (int i = 0; i < pager.getChildCount(); i++) {
			second = texts(pager.getChildAt(i)).equals("2/3\n") ? (FrameLayout) pager.getChildAt(i) : second;
		}
		ImageView image = (ImageView) second.getChildAt(0);
		// Waits for the image to load before drawing.
		waitFor(() -> image.getDrawable() != null);
		draw(viewer, "home-image-viewer");
	}

	@Test
	public void transferDetailsCountDownAndShowRepaymentsProjectAndCollateral() throws Exception {
		signUp("13700007002", "pass1234");
		MainActivity main = home();
		main.findViewById(R.id.rl_transfer).performClick();
		ListView transfers = main.findViewById(R.id.list_transfer);
		String debtId = onSale(transfers);
		row(transfers, debtId).performClick();
		TransferDetailsActivity details = next(main);
		settle();
		JSONObject debt = JSON.parseObject(request(details, "/api/debt/debtDetail", "debtId", debtId));
		TextView remain = details.findViewById(R.id.tv_remain_time);
		// The countdown reads days, then hh:mm:ss; e.g. 2天03:04:05 is ((2*24+3)*60+4)*60+5 =
		// 183845 seconds.
		Matcher time = Pattern.compile("(\\d+)天(\\d\\d):(\\d\\d):(\\d\\d)").matcher(remain.getText());
		assertTrue(remain.getText().toString(), time.matches());
		long shownSeconds = ((Long.parseLong(time.group(1)) * 24 + Long.parseLong(time.group(2))) * 60 + Long.parseLong(time.group(3))) * 60 + Long.parseLong(time.group(4));
		long leftSeconds = Duration.between(LocalDateTime.now(), LocalDateTime.parse(debt.getString("end_time"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))).getSeconds();
		// Five seconds of slack covers the time between the server's reply and this check.
		assertTrue(shownSeconds + " vs " + leftSeconds, Math.abs(shownSeconds - leftSeconds) <= 5);
		String before = remain.getText().toString();
		// Sleeps past one real second and also advances the looper one second, so the shown value
		// must change whichever clock drives the countdown.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(!before.equals(remain.getText().toString()));
		String screen = shown(details);
		assertTrue(screen, screen.contains("实地考察门店装修借款\n" + remain.getText() + "\n13.20\n"));
		// Remaining periods are invest_periods minus has_received_periods, e.g. 12 and 3 show 9期.
		assertTrue(screen.contains("转让价格\n") && screen.contains(CommonUtils.subtractInt(debt.getString("invest_periods"), debt.getString("has_received_periods")) + "期\n剩余期数"));
		assertEquals("抢购", ((TextView) details.findViewById(R.id.btn_panic_buying)).getText().toString());
		draw(details, "home-transfer-details");

		ListView repayments = details.findViewById(R.id.list_payment_condition);
		JSONArray periods = JSON.parseArray(request(details, "/api/debt/bidRefundList", "debtId", debtId));
		// The list has one row more than the server's periods; the first period's date is the
		// first 10 characters of receive_time.
		assertEquals(periods.size() + 1, repayments.getCount());
		assertTrue(texts(repayments).contains("1\n" + periods.getJSONObject(0).getString("receive_time").substring(0, 10) + "\n￥"));
		details.findViewById(R.id.tv_project_details).performClick();
		waitFor(() -> shown(details).contains("借款人新开分店装修") && shown(details).contains("姓名\n张**"));
		details.findViewById(R.id.tv_collateral_info).performClick();
		GridView grid = details.findViewById(R.id.grid_photo);
		waitFor(() -> grid.getCount() == 2);
	}

	@Test
	public void investInALoanFromTheListShowsOnTheLoanItsRecordsAndTheBalance() throws Exception {
		investor("13700007003", "1000");
		MainActivity main = home();
		ListView loans = main.findViewById(R.id.list_borrow);
		// Logged in with custody open, the list row's buy button leads straight to the invest
		// screen.
		tap(row(loans, "103").findViewById(R.id.btn_borrow_buy));
		BidTargetActivity bid = next(main);
		settle();
		TextView remaining = bid.findViewById(R.id.tv_remaining_money);
		// The remaining amount is read before the bid, so the refresh check can expect exactly 100
		// less.
		double before = CommonUtils.parseDouble(remaining.getText());
		assertTrue(shown(bid).contains("域名贷精品域名质押借款\n" + remaining.getText() + "\n￥1,000.00\n"));
		((EditText) bid.findViewById(R.id.et_input_money)).setText("100");
		// The earning follows the typed amount: 100 on loan 103 shows 0.79.
		assertEquals("预期收益：0.79元", ((TextView) bid.findViewById(R.id.tv_expected_earning)).getText().toString());
		((CheckBox) bid.findViewById(R.id.cb_protocol)).setChecked(true);
		tap(bid.findViewById(R.id.btn_confirm_bid));
		WebViewHuiFuActivity custody = next(bid);
		assertTrue(custodyPage(custody).contains("投资金额：100.00元"));
		// The custody page is posted and its result handed to the bridge; the result screen is
		// then taken as the activity custody starts.
		deliverToBridge(custody, confirmCustody(custodyPage(custody)));
		BidResultActivity result = next(custody);
		assertEquals("投资成功\n投标记录\n投资金额：￥100.00\n预期收益：￥0.79\n继续投资\n", shown(result));
		draw(result, "home-invest-success");

		// Back on the invest screen, pull to refresh: the balance and the loan's remaining amount.
		pull(bid.findViewById(R.id.refresh_view), 600);
		// The balance is the 1000 recharged less the 100 invested.
		waitFor(() -> shown(bid).contains("￥900.00"));
		waitFor(() -> CommonUtils.parseDouble(remaining.getText()) == before - 100);
		// The loan's details list the bid first.
		row(loans, "103").performClick();
		// On reopening the loan, the first record must be this investor: name masked to 测**,
		// amount ￥100.00.
		BorrowingDetailsActivity details = next(main);
		details.findViewById(R.id.tv_bid_record).performClick();
		ListView records = details.findViewById(R.id.list_bid_record);
		waitFor(() -> records.getCount() > 0);
		assertTrue(texts(records.getChildAt(0)).matches("1\n测\\*\\*\n.*\n￥100.00\n"));
	}

	@Test
	public void investFromTheDetailsRefusedByTheGatewayOrForLowBalance() throws Exception {
		investor("13700007004", "100");
		MainActivity main = home();
		row((ListView) main.findViewById(R.id.list_borrow), "102").performClick();
		BorrowingDetailsActivity details = next(main);
		settle();
		tap(details.findViewById(R.id.btn_panic_buying));
		BidTargetActivity bid = next(details);
		settle();
		((EditText) bid.findViewById(R.id.et_input_money)).setText("100");
		((CheckBox) bid.findViewById(R.id.cb_protocol)).setChecked(true);
		tap(bid.findViewById(R.id.btn_confirm_bid));
		// Both orders are opened before either is confirmed, so each custody page is issued while
		// the balance of 100 still covers it.
		WebViewHuiFuActivity first = next(bid);
		tap(bid.findViewById(R.id.btn_confirm_bid));
		WebViewHuiFuActivity second = next(bid);
		// Confirming the first order spends the whole balance of 100.
		deliverToBridge(first, confirmCustody(custodyPage(first)));
		// The second order finds the balance spent: the gateway refuses it.
		deliverToBridge(second, confirmCustody(custodyPage(second)));
		// The refused order still ends on a result screen, which carries the gateway's message.
		BidResultActivity failed = next(second);
		assertEquals("投资失败\n随便看看\n账户余额不足，请先充值\n重新投标 \n", shown(failed));
		draw(failed, "home-invest-failed");
		// Asked again with the balance spent, the server answers 303: the dialog leads to recharge.
		tap(bid.findViewById(R.id.btn_confirm_bid));
		// Now the request is refused before any page opens, so the app shows its own dialog
		// instead of a custody screen.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("提示\n账户余额不足，请先充值\n确定\n", texts(dialog.getWindow().getDecorView()));
		dialog.findViewById(R.id.tv_confirm).performClick();
		// next waits until the dialog's confirm has started the recharge screen.
		assertTrue(next(bid) instanceof RechargeActivity);
	}

	@Test
	public void buyATransferFromItsDetailsEndsWithItSold() throws Exception {
		investor("13700007005", "100000");
		MainActivity main = home();
		main.findViewById(R.id.rl_transfer).performClick();
		ListView transfers = main.findViewById(R.id.list_transfer);
		TextView badge = main.findViewById(R.id.tv_transfer_count);
		// Badge count before buying; it must drop by one after the refresh.
		int onSale = Integer.parseInt(badge.getText().toString());
		String debtId = onSale(transfers);
		row(transfers, debtId).performClick();
		TransferDetailsActivity details = next(main);
		settle();
		JSONObject debt = JSON.parseObject(request(details, "/api/debt/debtDetail", "debtId", debtId));
		tap(details.findViewById(R.id.btn_panic_buying));
		WebViewHuiFuActivity custody = next(details);
		assertTrue(custodyPage(custody).contains("转让价格：" + debt.getString("transfer_price") + "元"));
		deliverToBridge(custody, confirmCustody(custodyPage(custody)));
		BidResultActivity result = next(custody);
		// The expected earning is debt_amount minus transfer_price, with grouping and two
		// decimals.
		String earning = String.format("%,.2f", CommonUtils.subtractDouble(debt.getString("debt_amount"), debt.getString("transfer_price")));
		assertEquals("投资成功\n投标记录\n投资金额：￥" + String.format("%,.2f", CommonUtils.parseDouble(debt.getString("transfer_price")))
				+ "\n预期收益：￥" + earning + "\n继续投资\n", shown(result));

		pull((View) transfers.getParent(), 600);
		// Pulling down reloads the list; the bought transfer then reads 已转让 instead of the buy
		// label.
		waitFor(() -> badge.getText().toString().equals(String.valueOf(onSale - 1)));
		assertEquals("已转让\n", texts(row(transfers, debtId).findViewById(R.id.btn_borrow_buy)));
	}

	@Test
	public void openTheCustodyAccountFromTheBuyPrompt() throws Exception {
		signUp("13700007006", "pass1234");
		MainActivity main = home();
		// Logged in but without a custody account, the buy button shows the open-account prompt
		// instead of the invest screen.
		tap(row((ListView) main.findViewById(R.id.list_borrow), "103").findViewById(R.id.btn_borrow_buy));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("开通资金托管账户后才可以进行投标操作\n立即开通\n", texts(dialog.getWindow().getDecorView()));
		dialog.findViewById(R.id.btn_immediately_open_up).performClick();
		WebViewHuiFuActivity custody = next(main);
		assertTrue(shown(custody).contains("实名认证") && custodyPage(custody).contains("真实姓名"));
		// The real name and ID are posted with the form; the last check reads the name back from
		// the server.
		deliverToBridge(custody, confirmCustody(custodyPage(custody), "realName", "李小龙", "idNumber", "370000199001017006"));
		OpenUpActivity result = next(custody);
		assertTrue(shown(result).contains("开户成功\n恭喜您开户成功"));
		draw(result, "home-open-up");
		assertEquals("李小龙", JSON.parseObject(request(result, "/api/userMessage")).getString("realityName"));
	}

	@Test
	public void investAmountIsCappedFilledAndCheckedBeforeSending() throws Exception {
		investor("13700007007", "1000");
		// With 500 remaining and a balance of 1000, the remaining amount is the cap; with 5000
		// remaining, the balance caps at 1000.
		BidTargetActivity small = bidTarget("500", "50");
		EditText input = small.findViewById(R.id.et_input_money);
		assertEquals("50元起投，按50元的整数倍投资", input.getHint().toString());
		// The input is capped by the remaining amount and the balance, whichever is smaller.
		input.setText("800");
		// Typing 800 is cut back to 500 at once, by the field's own handling.
		assertEquals("500", input.getText().toString());
		input.setText("");
		// The field is emptied first, so the value must come from the all button.
		tap(small.findViewById(R.id.btn_all_bid));
		assertEquals("500", input.getText().toString());
		BidTargetActivity big = bidTarget("5000", "50");
		EditText bigInput = big.findViewById(R.id.et_input_money);
		bigInput.setText("3000");
		assertEquals("1000", bigInput.getText().toString());
		bigInput.setText("");
		big.findViewById(R.id.btn_all_bid).performClick();
		assertEquals("1000", bigInput.getText().toString());
		// The minimum, the multiple and the agreement, each with the code's message; nothing is sent.
		String[][] refused = { { "30", "投资金额需大于50元" }, { "120", "投资金额需为50的整数倍" }, { "100", "请同意投资协议" } };
		// The agreement box is never checked, so 30 (under the minimum 50) and 120 (not a multiple
		// of 50) show that the amount checks run before the agreement check.
		for (String[] amount : refused) {
			input.setText(amount[0]);
			tap(small.findViewById(R.id.btn_confirm_bid));
			assertEquals(amount[1], ShadowToast.getTextOfLatestToast());
		}
		// After settling, none of the three refused taps has started an activity.
		settle();
		assertNull(shadowOf(small).getNextStartedActivity());
	}

	/** The invest screen as the list's buy button opens it for loan 103, with this much left and this minimum. */
	private static BidTargetActivity bidTarget(String remain, String min) {
		// Extras match what the list passes for loan 103; remain and min change per test, and a
		// null min leaves the extra present but null.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BidTargetActivity.class).putExtra("bidId", "103")
				.putExtra("bidTitle", "【域名贷】精品域名质押借款").putExtra("remain_money", remain).putExtra("apr", "9.60")
				.putExtra("unit", "1").putExtra("period", "30").putExtra("repaymentStyle", "3").putExtra("min_invest_amount", min);
		BidTargetActivity bid = Robolectric.buildActivity(BidTargetActivity.class, intent).setup().get();
		// Waits for the balance to load, since the caps depend on it.
		waitFor(() -> shown(bid).contains("￥1,000.00"));
		return bid;
	}

	@Test
	public void expectedEarningsAgreeWithTheServersForEachRepaymentKind() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// 101: equal instalments monthly; 102: interest monthly; 103: all at the end, in days.
		for (String id : new String[] { "101", "102", "103" }) {
			// apr, period unit, period and repayment type come from the server, so the binder's
			// figure for 10000 is checked against the server's referEarnings.
			JSONObject loan = JSON.parseObject(request(screen, "/api/bid/detail", "bidId", id));
			EditText input = new EditText(screen);
			TextView earning = new TextView(screen);
			EditTextBinder.bind(input, earning, loan.getString("apr"), loan.getString("period_unit"), loan.getString("period"),
					loan.getString("repayment_type_id"));
			input.setText("10000");
			Matcher text = Pattern.compile("预期收益：(\\d+\\.\\d\\d)元").matcher(earning.getText());
			assertTrue(earning.getText().toString(), text.matches());
			// A tolerance just over one cent allows rounding differences between the two
			// calculations.
			assertEquals(id, loan.getDoubleValue("referEarnings"), Double.parseDouble(text.group(1)), 0.0101);
		}
	}

	@Test
	public void investWithoutAMinimumTakesWholeAmounts() throws Exception {
		investor("13700016003", "1000");
		// Without a minimum, the hint falls back to 1 and the all button fills the whole 500.
		BidTargetActivity bid = bidTarget("500", null);
		assertEquals("1元起投，按1元的整数倍投资", ((EditText) bid.findViewById(R.id.et_input_money)).getHint().toString());
		bid.findViewById(R.id.btn_all_bid).performClick();
		assertEquals("500", text(bid, R.id.et_input_money));
		((CheckBox) bid.findViewById(R.id.cb_protocol)).setChecked(true);
		tap(bid.findViewById(R.id.btn_confirm_bid));
		assertTrue(next(bid) instanceof WebViewHuiFuActivity);
	}

	@Test
	public void bidRecordsLoadTheSamePageAgainAfterAFailedLoadMore() throws Exception {
		investor("13700016004", "1000");
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Ten invests of 100 on loan 102, each confirmed by posting its page, spend the whole 1000
		// and add more records than one page shows.
		for (int i = 0; i < 10; i++) {
			confirmCustody(request(screen, "/api/bid/invest", "bidId", "102", "investAmount", "100"));
		}
		int total = JSON.parseObject(request(screen, "/api/bid/bidInvestList", "bidId", "102", "pageNumber", "1", "pageSize", "100")).getJSONArray("list").size();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BorrowingDetailsActivity.class).putExtra("bidId", "102");
		BorrowingDetailsActivity details = Robolectric.buildActivity(BorrowingDetailsActivity.class, intent).setup().get();
		ListView records = details.findViewById(R.id.list_bid_record);
		// The record list first shows one page of 10.
		waitFor(() -> records.getCount() == 10);
		// The records page is the second fragment in the manager.
		BidRecordFragment page = (BidRecordFragment) details.getSupportFragmentManager().getFragments().get(1);
		PullToRefreshLayout refresh = (PullToRefreshLayout) records.getParent().getParent();
		ConnectivityManager network = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the network off, the first load more fails. The second, with the network back, must
		// fetch that same page, since the count has to reach the full total with no page missing.
		shadowOf(network).setDefaultNetworkActive(false);
		page.onLoadMore(refresh);
		shadowOf(network).setDefaultNetworkActive(true);
		page.onLoadMore(refresh);
		waitFor(() -> records.getCount() == total);
	}

	@Test
	public void aDragTakenOverByAParentPutsTheLoanPageBack() {
		MainActivity main = home();
		row((ListView) main.findViewById(R.id.list_borrow), "101").performClick();
		BorrowingDetailsActivity details = next(main);
		settle();
		View top = ((ViewGroup) details.findViewById(R.id.scrollviewcontainer)).getChildAt(0);
		// The page's top before the drag.
		int shown = top.getTop();
		// the finger goes up 80 px and the page follows; then a parent takes the drag: a cancel, no up
		long t = SystemClock.uptimeMillis();
		top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 800, 0));
		for (int i = 1; i <= 4; i++) {
			top.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 800 - 20 * i, 0));
		}
		// Four moves of 20 px each lift the page with the finger.
		assertTrue(top.getTop() < shown);
		top.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 100, 720, 0));
		// After the cancel, the page is back exactly where it started.
		assertEquals(shown, top.getTop());
	}
}
