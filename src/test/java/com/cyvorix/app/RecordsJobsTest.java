/*
 * Drives the record screens reached from the my-account tab under Robolectric: messages, money
 * records, bid records and the repayment calendar. Each test first makes a user's history through
 * server requests whose custody pages are confirmed, then opens a screen from the menu and reads
 * its pages, which live as fragments that page finds through nested fragment managers. Touches are
 * real motion events sent through the window by drag after frame has drawn it, so gestures land
 * where a finger's would. pullUp and pullUpStalled load further pages, and rebuild recreates a
 * page's view to check that it starts again from its first page.
 */
package com.cyvorix.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvorix.app.activity.MainActivity;
import com.cyvorix.app.activity.home.BorrowingDetailsActivity;
import com.cyvorix.app.activity.home.TransferDetailsActivity;
import com.cyvorix.app.activity.myaccount.MessageActivity;
import com.cyvorix.app.activity.myaccount.MessageDetailsActivity;
import com.cyvorix.app.activity.myaccount.MoneyRecordActivity;
import com.cyvorix.app.activity.myaccount.MyBidRecordActivity;
import com.cyvorix.app.activity.myaccount.ReturnMoneyCalendarActivity;
import com.cyvorix.app.activity.myaccount.calendar.view.CalendarDateView;
import com.cyvorix.app.activity.myaccount.calendar.view.MonthView;
import com.cyvorix.app.activity.myaccount.fragment.AllRecordFragment;
import com.cyvorix.app.activity.myaccount.fragment.BidRecordBorrowingFragment;
import com.cyvorix.app.activity.myaccount.fragment.BidRecordTransferFragment;
import com.cyvorix.app.activity.myaccount.fragment.DealRecordFragment;
import com.cyvorix.app.activity.myaccount.fragment.EchargeRecordFragment;
import com.cyvorix.app.activity.myaccount.fragment.MessagesFragment;
import com.cyvorix.app.activity.myaccount.fragment.NoPaymentFragment;
import com.cyvorix.app.activity.myaccount.fragment.PaymentedFragment;
import com.cyvorix.app.activity.myaccount.fragment.RepayCalendarFragment;
import com.cyvorix.app.activity.myaccount.fragment.SiteNoticeFragment;
import com.cyvorix.app.activity.myaccount.fragment.WithdrawRecordFragment;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.util.DateUtils;
import com.cyvorix.app.util.DateUtils.DateFormatStyle;
import com.cyvorix.app.util.PrefsStore;
import com.cyvorix.app.view.MyAccountItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 22-25: messages, money records, bid records and the repayment calendar, opened from the
 * my-account tab by a user whose history (custody account, card, recharges, a withdrawal,
 * investments, a bought transfer) was made through the stand-in's custody pages.
 */
public class RecordsJobsTest extends AppTestCase {

	/** Signs up and opens the custody account with a card and a recharge; answers a screen for further requests. */
	private static Activity account(String mobile) throws Exception {
		signUp(mobile, "pass1234");
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The id and card number embed the whole mobile, so each user's are distinct. The card's
		// last four digits, 0023 for 13900000023, are what a withdrawal record names.
		confirmCustody(request(screen, "/api/authentication"), "realName", "张三", "idNumber", "39" + mobile + "00001");
		confirmCustody(request(screen, "/api/bindCard"), "bankName", "中国工商银行", "cardNo", "62220200" + mobile);
		// This recharge of 100000 is the user's oldest money record, so it is the last row once
		// every page is loaded.
		confirmCustody(request(screen, "/api/recharge", "money", "100000"));
		return screen;
	}

	private static void invest(Activity screen, String bidId, String amount) throws Exception {
		confirmCustody(request(screen, "/api/bid/invest", "bidId", bidId, "investAmount", amount));
	}

	/** Opens the main screen on the my-account tab. */
	private static MainActivity myAccount() {
		updatePromptClosedToday();
		// isCheckOpenAccount is stored as false before the main screen is built, so the screen
		// reads that value when it starts.
		PrefsStore.put(MyApplication.getInstance(), "isCheckOpenAccount", false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.rg_toolbar)).check(R.id.rb_MyAccount_toolbar);
		// Settle lets the tab's requests answer before callers read it.
		settle();
		return main;
	}

	/** Clicks the my-account menu item with the given number and opens its screen. */
	private static <T extends Activity> T menu(int item) {
		MainActivity main = myAccount();
		ViewGroup items = main.findViewById(R.id.ll_function_item);
		for (int i = 0; i < items.getChildCount(); i++) {
			View child = items.getChildAt(i);
			// Rows are matched by their order number, not their text, and children that are not
			// account items are skipped. The tests use 0 for the calendar, 1 for bid records and 4
			// for money records.
			if (child instanceof MyAccountItemView && ((MyAccountItemView) child).getOrderNumber() == item) {
				child.performClick();
			}
		}
		T screen = next(main);
		settle();
		return screen;
	}

	/** The view of the screen's page (fragment) of the given type. */
	private static View page(Activity screen, Class<? extends Fragment> type) {
		return page(((FragmentActivity) screen).getSupportFragmentManager().getFragments(), type);
	}

	private static View page(List<Fragment> fragments, Class<? extends Fragment> type) {
		// A null fragment list counts as empty, and null entries in it are skipped.
		for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
			// A fragment of the type answers its own view, and any other is searched through its
			// child fragments depth first, so a page nested in a pager fragment is still found.
			// The first view found wins, and null means no such page is alive.
			View found = f == null ? null : type.isInstance(f) ? f.getView() : page(f.getChildFragmentManager().getFragments(), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Draws the window as a frame on the screen does, and answers the frame. */
	private static Bitmap frame(Activity screen) {
		View root = screen.getWindow().getDecorView();
		// Drawing the whole window runs each view's onDraw, and the bitmap keeps the pixels for
		// the tests that sample them.
		Bitmap shown = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shown));
		return shown;
	}

	/** A finger's drag, on the frame shown, from a point of a view (unrotated) in ten steps of (dx, dy), through the window. */
	private static void drag(Activity screen, View view, float x, float y, float dx, float dy) {
		// A frame is drawn first, so the views are drawn in the state the touches are aimed at.
		frame(screen);
		int[] at = new int[2];
		((View) view.getParent()).getLocationInWindow(at);
		x += at[0] + view.getLeft();
		y += at[1] + view.getTop();
		// All events share one down time. The moves are 10 ms apart and the up comes at 110 ms, so
		// ten steps of -60 cover 600 pixels in a tenth of a second.
		long t = SystemClock.uptimeMillis();
		// The events go to the activity, so they pass through the window's own dispatch to
		// whatever view lies under the point.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * dx, y + i * dy, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + 10 * dx, y + 10 * dy, 0));
		// Two seconds of looper time let the scrolls, flings and page changes started by the
		// gesture finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void tap(Activity screen, View view, int x, int y) {
		// A tap is a drag with no movement: a down and an up at one point, with ten still moves
		// between.
		drag(screen, view, x, y, 0, 0);
		settle();
	}

	/** Scrolls the list to its end and pulls the page up, as the finger does to load more. */
	private static void pullUp(Activity screen, View refresh, AbsListView list) {
		// Selecting the last row scrolls the list to its end, so that the pull below is read as
		// loading more.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The pull starts at the refresh view's centre, 80% down its height, and moves up 600
		// pixels in ten steps.
		drag(screen, refresh, refresh.getWidth() / 2f, refresh.getHeight() * 0.8f, 0, -60);
		settle();
	}

	private static boolean dotShown(View row) {
		return row.findViewById(R.id.img_point).getVisibility() == View.VISIBLE;
	}

	private static String webText(Activity details) {
		// A message reaches the details screen's web view as loaded data, not a URL, so the data
		// of the last loadDataWithBaseURL call is read.
		return shadowOf((WebView) details.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void messagesShowNoticesAndSystemMessagesAndDetailsMarkThemRead() throws Exception {
		Activity screen = account("13900000022");
		// The 300 withdrawal adds a system message that, being newest, heads the system list.
		confirmCustody(request(screen, "/api/withdrawal", "amount", "300"));
		MainActivity main = myAccount();
		main.findViewById(R.id.fl_message).performClick();
		// The messages screen is built through a controller from the intent the badge click
		// started, so its pause and resume can be driven below.
		ActivityController<MessageActivity> shown = Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		MessageActivity messages = shown.get();
		settle();
		ViewGroup notices = page(messages, SiteNoticeFragment.class).findViewById(R.id.list_site_notice);
		assertEquals(3, notices.getChildCount());
		// Before any notice is read, the first and third carry the unread dot; the second is not
		// checked.
		assertTrue(dotShown(notices.getChildAt(0)) && dotShown(notices.getChildAt(2)));
		String[] titles = new String[3];
		for (int i = 0; i < 3; i++) {
			titles[i] = ((TextView) notices.getChildAt(i).findViewById(R.id.tv_title)).getText().toString();
		}
		assertEquals("节假日提现到账时间说明", titles[0]);
		// a sideways swipe over the list leaves the tab shown and the tab checked in step
		drag(messages, notices, notices.getWidth() - 20, notices.getHeight() / 2f, -60, 0);
		// Whichever tab the swipe leaves checked, the pager must show its page: 0 for site
		// notices, 1 for system messages.
		assertEquals(((RadioGroup) messages.findViewById(R.id.rg_message)).getCheckedRadioButtonId() == R.id.rb_site_notice ? 0 : 1,
				((ViewPager) messages.findViewById(R.id.id_page_vp)).getCurrentItem());

		notices.getChildAt(0).performClick();
		// The list screen is paused as it would be under the details screen, so its later resume
		// acts like a return to it.
		shown.pause();
		MessageDetailsActivity details = next(messages);
		settle();
		assertTrue(webText(details).contains(titles[0]) && webText(details).contains("节后第一个工作日"));
		// Opened on the first notice, the next button names the second notice and the previous
		// button refuses with a toast.
		assertEquals("下一条：" + titles[1], ((TextView) details.findViewById(R.id.btn_nxt)).getText().toString());
		details.findViewById(R.id.btn_pre).performClick();
		assertEquals("已经是第一条", ShadowToast.getTextOfLatestToast());
		details.findViewById(R.id.btn_nxt).performClick();
		details.findViewById(R.id.btn_nxt).performClick();
		// Two nexts reach the third and last notice, whose previous button then names the second.
		settle();
		assertTrue(webText(details).contains(titles[2]));
		assertEquals("上一条：" + titles[1], ((TextView) details.findViewById(R.id.btn_pre)).getText().toString());
		details.findViewById(R.id.btn_nxt).performClick();
		assertEquals("已经是最后一条", ShadowToast.getTextOfLatestToast());

		// back on the list every notice seen is drawn read, and the server counts them read
		shown.pause().resume();
		// Idling after the resume lets the list redraw its rows before the dots are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dotShown(notices.getChildAt(0)) || dotShown(notices.getChildAt(1)) || dotShown(notices.getChildAt(2)));
		// The server's notice list carrying no unread marker shows that each notice was marked
		// read on the server too, not only on screen.
		assertTrue(request(messages, "/api/notice/list", "pageNumber", "1", "pageSize", "10").indexOf("未读") < 0);

		((RadioGroup) messages.findViewById(R.id.rg_message)).check(R.id.rb_system_message);
		// The system page is found by its fragment type, because its list has the same id as the
		// notices list.
		ViewGroup system = page(messages, MessagesFragment.class).findViewById(R.id.list_site_notice);
		assertTrue(texts(system).startsWith("提现申请成功"));
		assertTrue(texts(system).contains("资金托管账户开通成功") && texts(system).contains("注册成功"));
		assertTrue(dotShown(system.getChildAt(0)));
		// Row 1 is the 100000 recharge message, one older than the withdrawal at row 0.
		system.getChildAt(1).performClick();
		MessageDetailsActivity message = next(messages);
		settle();
		assertTrue(webText(message).contains("您已成功充值100000.00元"));
		assertEquals("4", JSON.parseObject(request(messages, "/api/queryUnreadMessage")).getString("unreads"));
		draw(messages, "messages");
	}

	@Test
	public void moneyRecordsShowEachKindInItsTabAndPage() throws Exception {
		Activity screen = account("13900000023");
		// Eight recharges of 200 to 207, with the first recharge, the withdrawal and the
		// investment, make eleven records, one more than a page of ten.
		for (int i = 0; i < 8; i++) {
			confirmCustody(request(screen, "/api/recharge", "money", String.valueOf(200 + i)));
		}
		confirmCustody(request(screen, "/api/withdrawal", "amount", "300"));
		invest(screen, "101", "1000");
		MoneyRecordActivity records = menu(4);
		View all = page(records, AllRecordFragment.class);
		AbsListView allList = all.findViewById(R.id.list_money_record);
		// a spacer header and the first page of ten
		assertEquals(11, allList.getCount());
		// The investment is the newest record, so it heads the list.
		assertTrue(texts(allList).startsWith("投资：【保证贷】个人经营周转借款\n"));
		assertTrue(texts(allList).contains("-￥1,000.00") && texts(allList).contains("提现至中国工商银行(0023)"));
		// Loading more brings in the eleventh record, making twelve rows with the header.
		pullUp(records, all.findViewById(R.id.refresh_view), allList);
		allList = all.findViewById(R.id.list_money_record);
		assertEquals(12, allList.getCount());
		// Row 11 is scrolled into view before the text is read, so the last row is among the views
		// shown.
		allList.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		// The last row is the oldest record, the first recharge of 100000.
		assertTrue(texts(allList).endsWith("+￥100,000.00\n"));
		draw(records, "money-records");

		records.findViewById(R.id.tv_withdraw).performClick();
		settle();
		String withdrawals = texts(page(records, WithdrawRecordFragment.class).findViewById(R.id.list_money_record));
		// Each tab is its own fragment that shows only its kind: withdrawals without recharges,
		// deals without withdrawals or recharges, recharges without investments.
		assertTrue(withdrawals.contains("-￥300.00") && !withdrawals.contains("网银充值"));
		records.findViewById(R.id.tv_deal).performClick();
		settle();
		String deals = texts(page(records, DealRecordFragment.class).findViewById(R.id.list_money_record));
		assertTrue(deals.contains("投资：【保证贷】个人经营周转借款") && !deals.contains("提现") && !deals.contains("网银充值"));
		records.findViewById(R.id.tv_recharge).performClick();
		settle();
		AbsListView recharges = page(records, EchargeRecordFragment.class).findViewById(R.id.list_money_record);
		assertEquals(10, recharges.getCount());
		assertTrue(texts(recharges).startsWith("网银充值\n") && !texts(recharges).contains("投资"));
		// the first tab, built again, starts from its first page
		records.findViewById(R.id.tv_all).performClick();
		settle();
		// Back on the all tab, the second page loaded earlier is gone, and the count is again the
		// header plus ten rows.
		assertEquals(11, ((AbsListView) page(records, AllRecordFragment.class).findViewById(R.id.list_money_record)).getCount());
	}

	@Test
	public void bidRecordsGroupLoansAndTransfersByMonthPagedAndOpenTheirDetails() throws Exception {
		Activity screen = account("13900000024");
		// Eleven investments of 100 in bid 101 and one of 500 in bid 103 make twelve loan records
		// this month, two more than a page.
		for (int i = 0; i < 11; i++) {
			invest(screen, "101", "100");
		}
		invest(screen, "103", "500");
		String debtId = null;
		for (Object o : JSON.parseObject(request(screen, "/api/debt/list", "pageNumber", "1", "pageSize", "20")).getJSONArray("list")) {
			// Keeps the id of the first debt whose status is 1 and ignores later matches. Buying
			// it below creates the transfer record.
			debtId = debtId == null && "1".equals(((JSONObject) o).getString("status")) ? ((JSONObject) o).getString("id") : debtId;
		}
		confirmCustody(request(screen, "/api/debt/buyDebt", "debtId", debtId));
		MyBidRecordActivity records = menu(1);
		// Group titles are the current month in DATEFORMAT3 form, since all the investments were
		// made today.
		String month = DateUtils.formatDate(new Date(), DateFormatStyle.DATEFORMAT3);
		View loanPage = page(records, BidRecordBorrowingFragment.class);
		ExpandableListView loans = loanPage.findViewById(R.id.el_bid_record_borrowing);
		// Before loading more, the month's group counts ten, one page. The bid 103 investment,
		// being newest, is first in the group.
		assertTrue(texts(loans).startsWith(month + "  投资10笔\n域\n【域名贷】精品域名质押借款\n借款中\n"));
		assertTrue(texts(loans).contains("【保证贷】个人经营周转借款\n借款中\n￥3.53\n6个月\n￥100.00"));
		draw(records, "bid-records");
		// ten a page: the month's second page joins its group
		pullUp(records, loanPage.findViewById(R.id.refresh_view), loans);
		// Selecting group 0 brings its header back into view after the pull, so its count can be
		// read.
		loans.setSelectedGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(loans).startsWith(month + "  投资12笔\n"));
		// All twelve rows sit under one group: the second page's two joined this month's group
		// instead of starting a new one.
		assertEquals(12, loans.getExpandableListAdapter().getChildrenCount(0));
		// Child view 1 is the first row under the group header at 0, the bid 103 investment.
		loans.getChildAt(1).performClick();
		BorrowingDetailsActivity loan = next(records);
		assertEquals("103", loan.getIntent().getStringExtra("bidId"));

		((RadioGroup) records.findViewById(R.id.rg_bid_record)).check(R.id.rb_transfer);
		// Settle lets the transfer tab load its list.
		settle();
		ViewGroup transfers = page(records, BidRecordTransferFragment.class).findViewById(R.id.el_bid_record_transfer);
		assertTrue(texts(transfers).startsWith(month + "  投资1笔\n保\n【实地考察】门店装修借款\n"));
		transfers.getChildAt(1).performClick();
		TransferDetailsActivity transfer = next(records);
		// The transfer row carries the bought debt's id and, separately, the id of the bid it came
		// from.
		assertEquals(debtId, transfer.getIntent().getStringExtra("id"));
		assertEquals("104", transfer.getIntent().getStringExtra("bidId"));
	}

	@Test
	public void repaymentCalendarMarksPlanDaysListsADayAndSwitchesMonths() throws Exception {
		Activity screen = account("13900000025");
		// The two investments make two repayment plans due next month and none this month.
		invest(screen, "101", "1000");
		invest(screen, "103", "500");
		ReturnMoneyCalendarActivity calendar = menu(0);
		View page = page(calendar, RepayCalendarFragment.class);
		ViewGroup grid = page.findViewById(R.id.calendar);
		// Child 2 of the calendar view is the month grid. Its place in the window serves both the
		// pixel checks and the taps.
		View monthView = grid.getChildAt(2);
		LocalDate today = LocalDate.now();
		assertTrue(texts(page).contains(today.getYear() + "年" + today.getMonthValue() + "月\n待回款0笔，回款金额0.00元"));

		View right = grid.findViewById(R.id.ib_calendar_right);
		// Tapping the right arrow through the window turns the calendar to next month.
		tap(calendar, right, right.getWidth() / 2, right.getHeight() / 2);
		LocalDate next = today.plusMonths(1);
		// The month is asked for as the first seven characters of the ISO date, year and month, so
		// the expected count and total come from the server and not from fixed numbers.
		JSONObject plans = JSON.parseObject(request(calendar, "/api/queryRepament", "date", next.toString().substring(0, 7), "currPage", "1", "pageSize", "100"));
		assertEquals("2", plans.getString("repayments"));
		String title = next.getYear() + "年" + next.getMonthValue() + "月";
		assertTrue(texts(page).startsWith(title + "\n"));
		assertTrue(texts(page).contains(title + "\n待回款2笔，回款金额" + plans.getString("totalAmount") + "元"));
		// Characters 8 and 9 of the year-month-day receiveTime are its day of month.
		int dueDay = Integer.parseInt(plans.getJSONArray("repaymentList").getJSONObject(0).getString("receiveTime").substring(8, 10));
		int otherDay = Integer.parseInt(plans.getJSONArray("repaymentList").getJSONObject(1).getString("receiveTime").substring(8, 10));
		draw(calendar, "calendar-next");
		Bitmap shown = frame(calendar);
		int[] at = new int[2];
		monthView.getLocationInWindow(at);
		// A cell is a seventh of the grid's width and two thirds of that high. For example, a grid
		// 700 wide gives cells 100 by 66.
		int cw = monthView.getWidth() / 7;
		int ch = cw * 2 / 3;
		// getDayOfWeek numbers Monday 1 to Sunday 7, so taking it modulo 7 makes Sunday 0. Weeks
		// in the grid start on Sunday, and lead counts the empty cells before the 1st.
		int lead = next.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
		for (int day = 1; day <= next.lengthOfMonth(); day++) {
			// Day d sits in cell lead + d - 1, at column cell % 7 and row cell / 7. A month
			// starting on a Wednesday puts day 10 in cell 12, column 5, row 1.
			int cell = lead + day - 1;
			// The pixel sampled is 26 pixels below each cell's centre, and only the two plan days
			// may have the dot colour there.
			int dot = shown.getPixel(at[0] + cell % 7 * cw + cw / 2, at[1] + cell / 7 * ch + ch / 2 + 26);
			assertEquals("day " + day, day == dueDay || day == otherDay, dot == 0xFFFF7C25);
		}

		int cell = lead + dueDay - 1;
		// Tap points are relative to the grid view, because drag adds the view's window position
		// itself.
		tap(calendar, monthView, cell % 7 * cw + cw / 2, cell / 7 * ch + ch / 2);
		String day = texts(page);
		// The title then names the chosen day, and the list under it holds that day's one plan.
		assertTrue(day.contains(title + dueDay + "日\n待回款1笔"));
		assertTrue(day.contains(String.format("应还日期：%s", plans.getJSONArray("repaymentList").getJSONObject(0).getString("receiveTime").substring(0, 10))));
		draw(calendar, "calendar-day");

		// a swipe to the right over the grid turns back to this month
		drag(calendar, monthView, cw, ch, cw / 2f, 0);
		// The drag above moves right half a cell per step, five cells in all, and must turn the
		// calendar back one month.
		settle();
		assertTrue(texts(page).contains(today.getYear() + "年" + today.getMonthValue() + "月\n待回款0笔"));
	}

	@Test
	public void repaymentListsShowPendingPlansByMonthPagedAndNoRepaidOnes() throws Exception {
		Activity screen = account("13900000026");
		// Two investments of 1000 in bid 101 and one of 500 in bid 103 give three plans due next
		// month. Plans are grouped by month, with each group's amounts added up.
		invest(screen, "101", "1000");
		invest(screen, "101", "1000");
		invest(screen, "103", "500");
		ReturnMoneyCalendarActivity calendar = menu(0);
		// tv_right switches the screen from the calendar to the list form, and then offers the
		// calendar form again.
		calendar.findViewById(R.id.tv_right).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("日历形式", ((TextView) calendar.findViewById(R.id.tv_right)).getText().toString());
		LocalDate next = LocalDate.now().plusMonths(1);
		View pending = page(calendar, NoPaymentFragment.class);
		// The first row is plan 1/1 of bid 103, due thirty days from today.
		assertTrue(texts(pending).startsWith(next.getYear() + "年" + next.getMonthValue() + "月  待回款3笔\t\t\t\t回款金额：￥849.05\n"
				+ "【域名贷】精品域名质押借款\t1/1期\n正常\n应收金额：503.95\n应还日期：" + LocalDate.now().plusDays(30) + "\n"));
		draw(calendar, "repay-pending");
		// ten plans a page: the fifth month's two plans come one on each page, and join in one group
		ExpandableListView list = pending.findViewById(R.id.el_no_payment);
		// Loading the second page adds the plan that completes the group of the fifth month from
		// now.
		pullUp(calendar, pending.findViewById(R.id.refresh_view), list);
		// Next month is group 0, so the month five from now is group 4. Selecting it scrolls its
		// header into view.
		list.setSelectedGroup(4);
		shadowOf(Looper.getMainLooper()).idle();
		LocalDate fifth = LocalDate.now().plusMonths(5);
		assertTrue(texts(list).contains(fifth.getYear() + "年" + fifth.getMonthValue() + "月  待回款2笔\t\t\t\t回款金额：￥345.10\n"));
		// Both pages together hold six month groups.
		assertEquals(6, list.getExpandableListAdapter().getGroupCount());

		((RadioGroup) calendar.findViewById(R.id.rg_repay_money_list)).check(R.id.rb_repayed_money);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		draw(calendar, "repay-repaid");
		// Nothing has been repaid yet, so the repaid tab shows its no-data page.
		assertEquals(View.VISIBLE, page(calendar, PaymentedFragment.class).findViewById(R.id.ll_nodata_page).getVisibility());
		calendar.findViewById(R.id.tv_right).performClick();
		// With the repaid tab checked, the form switch leaves the pager on the repaid page, 1.
		assertEquals(1, ((ViewPager) calendar.findViewById(R.id.id_page_vp)).getCurrentItem());
	}

	/** Arrows and swipes turn the month across year ends; a tap names the day of the month shown. */
	@Test
	public void monthViewTurnsAcrossYearsAndTapsNameTheDayShown() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The calendar view is built alone in a bare activity, with no repayment data, to check
		// month turning and taps.
		CalendarDateView calendar = new CalendarDateView(screen);
		screen.setContentView(calendar);
		shadowOf(Looper.getMainLooper()).idle();
		TextView title = calendar.findViewById(R.id.tv_date);
		MonthView month = (MonthView) calendar.getChildAt(2);
		int[] tapped = new int[3];
		// The listener keeps the last tapped year, month and day, and ignores the selected flag.
		month.setOnClickDayListener((y, m, d, selected) -> {
			tapped[0] = y;
			tapped[1] = m;
			tapped[2] = d;
		});
		LocalDate now = LocalDate.now().withDayOfMonth(1);
		// Thirteen turns back always cross at least one year end, landing thirteen months before
		// this one.
		for (int i = 0; i < 13; i++) {
			calendar.findViewById(R.id.ib_calendar_left).performClick();
		}
		LocalDate shown = now.minusMonths(13);
		assertEquals(shown.getYear() + "年" + shown.getMonthValue() + "月", title.getText().toString());
		int cw = month.getWidth() / 7;
		int ch = cw * 2 / 3;
		// now is the first of the month, so its weekday modulo 7 is the 1st's cell, and adding 27
		// reaches the 28th, a day every month has.
		int cell = shown.getDayOfWeek().getValue() % 7 + 27;
		tap(screen, month, cell % 7 * cw + cw / 2, cell / 7 * ch + ch / 2);
		// Packing year, month and day as year*10000 + month*100 + day compares all three at once.
		// The listener's month must count from 1, as getMonthValue does.
		assertEquals(shown.getYear() * 10000 + shown.getMonthValue() * 100 + 28, tapped[0] * 10000 + tapped[1] * 100 + tapped[2]);

		for (int i = 0; i < 14; i++) {
			// Each swipe starts six cells across and moves left five cells, turning one month
			// forward. Fourteen of them go from thirteen months back to next month.
			drag(screen, month, cw * 6, ch, -cw / 2f, 0);
		}
		shown = now.plusMonths(1);
		assertEquals(shown.getYear() + "年" + shown.getMonthValue() + "月", title.getText().toString());
		// Since shown is the first of its month, its weekday cell is the cell of the 1st.
		cell = shown.getDayOfWeek().getValue() % 7;
		tap(screen, month, cell % 7 * cw + cw / 2, cell / 7 * ch + ch / 2);
		assertEquals(shown.getYear() * 10000 + shown.getMonthValue() * 100 + 1, tapped[0] * 10000 + tapped[1] * 100 + tapped[2]);
	}

	/** Pulls up to load more while the stand-in stalls, so the request times out as on a bad network. */
	private static void pullUpStalled(Activity screen, View refresh, AbsListView list) {
		ShadowToast.reset();
		// Holding server's monitor through the pull stalls any request handling that locks on it,
		// so the load-more request fails and raises a toast. The lock is released only after that
		// toast appears.
		synchronized (server) {
			pullUp(screen, refresh, list);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		}
		// After the lock is released, the looper is idled so that whatever the failure posted has
		// run before the next pull.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void loadMoreAfterAFailedOneBringsThePageItMissed() throws Exception {
		Activity screen = account("13900017001");
		for (int i = 0; i < 11; i++) {
			invest(screen, "101", "100");
		}
		// twelve money records: a spacer header and both pages
		MoneyRecordActivity money = menu(4);
		View all = page(money, AllRecordFragment.class);
		pullUpStalled(money, all.findViewById(R.id.refresh_view), all.findViewById(R.id.list_money_record));
		pullUp(money, all.findViewById(R.id.refresh_view), all.findViewById(R.id.list_money_record));
		// This is the header plus twelve records. A skipped page would leave eleven, and a page
		// fetched twice would leave fifteen.
		assertEquals(13, ((AbsListView) all.findViewById(R.id.list_money_record)).getCount());

		// fifteen system messages
		MainActivity main = myAccount();
		main.findViewById(R.id.fl_message).performClick();
		MessageActivity messages = next(main);
		((RadioGroup) messages.findViewById(R.id.rg_message)).check(R.id.rb_system_message);
		settle();
		// (dragged at the list, whose place in the window follows the pager's scroll)
		AbsListView system = page(messages, MessagesFragment.class).findViewById(R.id.list_site_notice);
		pullUpStalled(messages, system, system);
		pullUp(messages, system, system);
		// All fifteen system messages are there, none lost after the failed pull and none
		// repeated.
		assertEquals(15, system.getCount());

		// eleven bids of this month
		MyBidRecordActivity records = menu(1);
		View loans = page(records, BidRecordBorrowingFragment.class);
		ExpandableListView loanList = loans.findViewById(R.id.el_bid_record_borrowing);
		pullUpStalled(records, loans.findViewById(R.id.refresh_view), loanList);
		pullUp(records, loans.findViewById(R.id.refresh_view), loanList);
		// The month's group holds all eleven bids, so the page the failed pull missed was fetched
		// once.
		assertEquals(11, loanList.getExpandableListAdapter().getChildrenCount(0));

		// eleven plans due next month
		ReturnMoneyCalendarActivity calendar = menu(0);
		calendar.findViewById(R.id.tv_right).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View pending = page(calendar, NoPaymentFragment.class);
		ExpandableListView plans = pending.findViewById(R.id.el_no_payment);
		pullUpStalled(calendar, pending.findViewById(R.id.refresh_view), plans);
		pullUp(calendar, pending.findViewById(R.id.refresh_view), plans);
		// All eleven plans due next month are in their one group after the retry.
		assertEquals(11, plans.getExpandableListAdapter().getChildrenCount(0));
	}

	/** Builds the page's view again while its fragment lives on, as a pager does with a page it left. */
	private static void rebuild(Activity screen, Class<? extends Fragment> type) {
		FragmentManager fragments = ((FragmentActivity) screen).getSupportFragmentManager();
		// The list is copied because the transactions change the manager's fragments while it is
		// walked.
		for (Fragment f : new ArrayList<Fragment>(fragments.getFragments())) {
			if (type.isInstance(f)) {
				fragments.beginTransaction().detach(f).commit();
				// Each transaction runs before the next is committed, so the detach has destroyed
				// the view before the attach builds a new one.
				fragments.executePendingTransactions();
				fragments.beginTransaction().attach(f).commit();
				fragments.executePendingTransactions();
			}
		}
		settle();
	}

	@Test
	public void pagesBuiltAgainShowTheirRowsFromTheFirstPage() throws Exception {
		Activity screen = account("13900017002");
		invest(screen, "101", "100");
		MainActivity main = myAccount();
		main.findViewById(R.id.fl_message).performClick();
		MessageActivity messages = next(main);
		settle();
		// the notices' second page is empty
		View notices = page(messages, SiteNoticeFragment.class);
		pullUp(messages, notices.findViewById(R.id.refresh_view), notices.findViewById(R.id.list_site_notice));
		rebuild(messages, SiteNoticeFragment.class);
		rebuild(messages, MessagesFragment.class);
		// Rebuilt after a pull that brought nothing, the notice page shows its three notices
		// again, and the system page its five messages.
		assertEquals(3, ((AbsListView) page(messages, SiteNoticeFragment.class).findViewById(R.id.list_site_notice)).getCount());
		assertEquals(5, ((AbsListView) page(messages, MessagesFragment.class).findViewById(R.id.list_site_notice)).getCount());

		MyBidRecordActivity records = menu(1);
		rebuild(records, BidRecordBorrowingFragment.class);
		// The rebuilt loan page shows its first page again, holding the one investment.
		assertTrue(texts(page(records, BidRecordBorrowingFragment.class)).contains("【保证贷】个人经营周转借款"));
	}

	/** A repayment date of another month puts no dot on the month shown. */
	@Test
	public void monthViewDotsOnlyTheDatesOfTheMonthShown() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		CalendarDateView calendar = new CalendarDateView(screen);
		screen.setContentView(calendar);
		shadowOf(Looper.getMainLooper()).idle();
		MonthView month = (MonthView) calendar.getChildAt(2);
		LocalDate now = LocalDate.now();
		// The first list is empty. The second holds this month's 10th and next month's 20th, both
		// as year-month-day digits.
		month.setRepayDates(new ArrayList<String>(), Arrays.asList(now.withDayOfMonth(10).format(DateTimeFormatter.BASIC_ISO_DATE),
				now.plusMonths(1).withDayOfMonth(20).format(DateTimeFormatter.BASIC_ISO_DATE)));
		Bitmap shown = frame(screen);
		int[] at = new int[2];
		month.getLocationInWindow(at);
		int cw = month.getWidth() / 7;
		int ch = cw * 2 / 3;
		for (int day : new int[] {10, 20}) {
			// Both days are placed in this month's grid, and only the 10th may show the dot
			// colour, as the 20th given belongs to next month.
			int cell = now.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day - 1;
			int dot = shown.getPixel(at[0] + cell % 7 * cw + cw / 2, at[1] + cell / 7 * ch + ch / 2 + 26);
			assertEquals("day " + day, day == 10, dot == 0xFFFF7C25);
		}
	}
}
