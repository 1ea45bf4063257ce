/*
 * Runs the formatting, parsing, date, month-grid, storage and activity-stack helpers under
 * Robolectric and pins their exact outputs. Each test calls static helpers or short-lived objects
 * directly and asserts on the returned strings and numbers. Three tests share the application
 * context: the gesture records and preferences persist there between calls, and the toast checks
 * read whatever toast was raised last. The final test depends on activities being tracked in
 * creation order, so an older login already exists when a newer one starts.
 */
package com.cyvorix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyvorix.app.activity.LoadWebViewActivity;
import com.cyvorix.app.activity.myaccount.LoginActivity;
import com.cyvorix.app.activity.myaccount.calendar.model.DateCell;
import com.cyvorix.app.activity.myaccount.calendar.model.MonthGrid;
import com.cyvorix.app.activity.myaccount.calendar.model.MonthOutOfRangeException;
import com.cyvorix.app.gesture.GesturePassword;
import com.cyvorix.app.gesture.GesturePasswordManager;
import com.cyvorix.app.util.ActivityManager;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.DateUtils;
import com.cyvorix.app.util.DateUtils.DateFormatStyle;
import com.cyvorix.app.util.PrefsStore;
import com.cyvorix.app.util.TextFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.*;

/** The rules of the stage-1 layer the screens rest on: formatting, dates, the month grid, the stores. */
public class RulesTest extends AppTestCase {

	@Test
	public void moneyIsGroupedWithTwoDecimalsAndAmountsComeInTenThousandths() {
		// A single decimal is padded to two and thousands are grouped, so "1234.5" becomes
		// "￥1,234.50"; an empty string formats as zero.
		assertEquals("￥1,234.50", TextFormatter.formatMoneyWithSymbol("1234.5"));
		assertEquals("￥0.00", TextFormatter.formatMoneyWithSymbol(""));
		// Input that already carries commas is accepted, so separators are stripped before
		// regrouping; null gives "0.00".
		assertEquals("1,234,567.00", TextFormatter.formatMoney("1,234,567"));
		assertEquals("0.00", TextFormatter.formatMoney(null));
		// The borrowing list shows the amount in 万: 500000 -> "50.00万".
		assertEquals("50.00", TextFormatter.formatMoney(TextFormatter.parseAmount("500000").toString()));
		// parseAmount divides by ten thousand and keeps the scale: 12345 gives 1.2345, and
		// toPlainString keeps the digits out of exponent form.
		assertEquals("1.2345", TextFormatter.parseAmount("12345").toPlainString());
		// The value is truncated down to the multiple, not rounded to the nearest: 1234.9 with 100
		// gives "1200", with no decimals.
		assertEquals("1200", TextFormatter.roundToMultiple("1234.9", 100));
	}

	@Test
	public void namesIdsAndCardsAreMasked() {
		// The first character is kept and each remaining one becomes a star; an empty name still
		// yields one star.
		assertEquals("张**", TextFormatter.maskName("张三丰"));
		assertEquals("*", TextFormatter.maskName(""));
		// An 18-character ID keeps its first four and last two characters around twelve stars; a
		// 5-character input gives an empty string.
		assertEquals("1101************34", TextFormatter.maskId("110101199001011234"));
		assertEquals("", TextFormatter.maskId("11010"));
		// The prefix form always adds exactly three stars after four characters; a 3-character
		// input gives a value that orDash turns into "-".
		assertEquals("1101***", TextFormatter.maskIdPrefix("110101199001011234"));
		assertEquals("-", TextFormatter.orDash(TextFormatter.maskIdPrefix("110")));
		// The card number is shown in blocks of four with only the first and last blocks visible.
		// lastFourDigits needs at least four characters, so "789" gives "".
		assertEquals("6222 **** **** 7890", TextFormatter.maskCardNo("6222021234567890"));
		assertEquals("7890", TextFormatter.lastFourDigits("6222021234567890"));
		assertEquals("", TextFormatter.lastFourDigits("789"));
	}

	@Test
	public void smsCodeIsTheFirstSixDigitRun() {
		// The first run of exactly six digits wins, so the later ten-digit number is ignored; a
		// five-digit run is not accepted and gives "".
		assertEquals("483920", TextFormatter.extractSmsCode("【平台】验证码483920，10分钟内有效，客服4008123456"));
		assertEquals("", TextFormatter.extractSmsCode("验证码12345"));
	}

	@Test
	public void mobileNumbersAreElevenDigitsOn13_15_18() {
		// Only 11-digit strings starting 13, 15 or 18 pass; 10 or 12 digits, a letter, or null
		// fail, and null returns false instead of throwing.
		assertTrue(TextFormatter.isMobileNumber("13800138000"));
		assertTrue(TextFormatter.isMobileNumber("15912345678"));
		assertTrue(TextFormatter.isMobileNumber("18612345678"));
		assertFalse(TextFormatter.isMobileNumber("1380013800"));
		assertFalse(TextFormatter.isMobileNumber("138001380001"));
		assertFalse(TextFormatter.isMobileNumber("1380013800a"));
		assertFalse(TextFormatter.isMobileNumber(null));
	}

	@Test
	public void emptyAndLengthChecksToastTheirMessage() {
		// checkEmpty returns true when the field is empty, the opposite sense to checkLength, and
		// raises its message as a toast.
		assertTrue(TextFormatter.checkEmpty("", "旧密码不能为空"));
		assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(TextFormatter.checkEmpty("a", "x"));
		// Both length bounds are inclusive, so 6 and 20 characters pass; true here means valid.
		assertTrue(TextFormatter.checkLength("123456", 6, 20, "x"));
		assertTrue(TextFormatter.checkLength("12345678901234567890", 6, 20, "x"));
		assertFalse(TextFormatter.checkLength("12345", 6, 20, "密码长度必须为6—20位"));
		assertEquals("密码长度必须为6—20位", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void termUnitsAndStatusLabelsAsTheListsShowThem() {
		// The term code picks the unit suffix: "0" gives months, "1" days, "-1" years.
		assertEquals("12个月", "12" + TextFormatter.termUnit("0"));
		assertEquals("30天", "30" + TextFormatter.termUnit("1"));
		assertEquals("1年", "1" + TextFormatter.termUnit("-1"));
		// For "0" the boolean flag chooses early versus normal repayment; "-6" ignores the flag
		// and accepts null.
		assertEquals("提前还款", TextFormatter.repaymentState("0", true));
		assertEquals("正常收款", TextFormatter.repaymentState("0", false));
		assertEquals("逾期待收款", TextFormatter.repaymentState("-6", null));
		assertEquals("未收款", TextFormatter.paidStatus("-5"));
		assertEquals("已收款", TextFormatter.paidStatus("-4"));
		// For "2" the progress percentage decides the label: 99.9 is still open, 100 is full. The
		// other codes take null progress.
		assertEquals("立即购买", TextFormatter.scheduleStatus("2", 99.9));
		assertEquals("已满标", TextFormatter.scheduleStatus("2", 100d));
		assertEquals("还款中", TextFormatter.scheduleStatus("14", null));
		assertEquals("已还款", TextFormatter.scheduleStatus("5", null));
		assertEquals("流标", TextFormatter.productStatus("5"));
		assertEquals("车", TextFormatter.productTag("6"));
		// The tag is the first character inside the first bracket pair, while stripBrackets drops
		// the bracket characters and keeps their contents.
		assertEquals("实", TextFormatter.loanTypeTag("【实地考察】【保证贷】某公司"));
		assertEquals("保证贷某公司", TextFormatter.stripBrackets("【保证贷】某公司"));
		assertEquals("女", TextFormatter.genderLabel("2"));
		assertEquals("05", TextFormatter.twoDigits(5));
	}

	@Test
	public void numbersParseThroughGroupingAndCurrencySigns() {
		// Commas and the currency sign are stripped before parsing; null gives -1 instead of an
		// exception, and parseIntOrDefault returns its default on non-numeric text.
		assertEquals(1000, CommonUtils.parseInt("1,000"));
		assertEquals(12, CommonUtils.parseInt("￥12"));
		assertEquals(-1, CommonUtils.parseInt(null));
		assertEquals(0, CommonUtils.parseIntOrDefault("abc", 0));
		assertEquals(1234.5, CommonUtils.parseDouble("￥1,234.50"), 1e-9);
		// Both operands are parsed from strings and compared within 1e-9, so small floating-point
		// error is tolerated.
		assertEquals(69.5, CommonUtils.subtractDouble("100", "30.5"), 1e-9);
		assertEquals(130.5, CommonUtils.addDouble("100", "30.5"), 1e-9);
		assertEquals(9, CommonUtils.subtractInt("12", "3"));
		// roundToTens rounds down: 57 gives 50.
		assertEquals(50, CommonUtils.roundToTens(57));
	}

	@Test
	public void datesConvertBetweenTheServersAndTheScreensFormats() {
		// The input is parsed with the first style and printed with the second. DATEFORMAT9
		// accepts a one-digit month, DATEFORMAT3 prints it unpadded, and empty or unparseable
		// input returns "" instead of throwing.
		assertEquals("2024-03-05", DateUtils.convertDateFormat("2024-03-05 10:20:30", DateFormatStyle.DATEFORMAT2, DateFormatStyle.DATEFORMAT4));
		assertEquals("2024年3月", DateUtils.convertDateFormat("2024-3", DateFormatStyle.DATEFORMAT9, DateFormatStyle.DATEFORMAT3));
		assertEquals("2024年03月05日", DateUtils.convertDateFormat("20240305", DateFormatStyle.DATEFORMAT11, DateFormatStyle.DATEFORMAT7));
		assertEquals("", DateUtils.convertDateFormat("", DateFormatStyle.DATEFORMAT2, DateFormatStyle.DATEFORMAT4));
		assertEquals("", DateUtils.convertDateFormat("soon", DateFormatStyle.DATEFORMAT2, DateFormatStyle.DATEFORMAT4));
	}

	@Test
	public void monthDiffCountsAcrossYears() throws Exception {
		// getMonthDiff counts calendar months from now, so it round-trips getDateAfterMonths even
		// across year boundaries and for negative offsets.
		assertEquals(0, DateUtils.getMonthDiff(DateUtils.getDateAfterMonths(0)));
		assertEquals(3, DateUtils.getMonthDiff(DateUtils.getDateAfterMonths(3)));
		assertEquals(-14, DateUtils.getMonthDiff(DateUtils.getDateAfterMonths(-14)));
	}

	@Test
	public void remainingTimeShowsDaysOnlyWhenAtLeastOneAndZeroOncePast() {
		// Half a second is added and the pattern allows two seconds values because time passes
		// between formatting and the check. Two days, 3 h, 4 min and 5 s print as "2天03:04:05" or
		// ":04". Under one day the day part is omitted, and any past time gives "0".
		long now = System.currentTimeMillis();
		String far = DateUtils.formatDate(new Date(now + ((2 * 24 + 3) * 3600 + 4 * 60 + 5) * 1000L + 500), DateFormatStyle.DATEFORMAT2);
		assertTrue(DateUtils.getRemainingTime(far, DateFormatStyle.DATEFORMAT2).matches("2天03:04:0[45]"));
		String near = DateUtils.formatDate(new Date(now + (5 * 60 + 30) * 1000L + 500), DateFormatStyle.DATEFORMAT2);
		assertTrue(DateUtils.getRemainingTime(near, DateFormatStyle.DATEFORMAT2).matches("00:05:(29|30)"));
		String past = DateUtils.formatDate(new Date(now - 60000), DateFormatStyle.DATEFORMAT2);
		assertEquals("0", DateUtils.getRemainingTime(past, DateFormatStyle.DATEFORMAT2));
	}

	@Test
	public void daysBetweenCountsWholeDaysAndNeverGoesNegative() {
		// The later date comes first. Across a leap-year February the result is 2 days, across a
		// year boundary it is 1, and a reversed or equal pair is clamped to 0.
		assertEquals(2, DateUtils.getDaysBetween("2024-03-01", "2024-02-28", DateFormatStyle.DATEFORMAT4));
		assertEquals(1, DateUtils.getDaysBetween("2025-01-01", "2024-12-31", DateFormatStyle.DATEFORMAT4));
		assertEquals(0, DateUtils.getDaysBetween("2024-02-28", "2024-03-01", DateFormatStyle.DATEFORMAT4));
		assertEquals(0, DateUtils.getDaysBetween("2024-03-01", "2024-03-01", DateFormatStyle.DATEFORMAT4));
	}

	/** The days a grid shows, row by row, with a "*" on the ones outside its month. */
	private static String days(DateCell[][] grid) {
		// Each cell's text is followed by "*" when it is outside the month, and rows are separated
		// by "|", so whole grids compare as one string.
		StringBuilder shown = new StringBuilder();
		for (DateCell[] row : grid) {
			for (DateCell cell : row) {
				shown.append(cell.getText()).append(cell.getCurrentMonth() ? " " : "* ");
			}
			shown.append('|');
		}
		return shown.toString();
	}

	@Test
	public void monthGridStartsOnItsWeekdayAndFillsFromTheNeighbouringMonths() {
		// Weeks start on Sunday, so a month whose first day is Friday gets five leading cells from
		// the previous month. The grid then fills six rows of seven cells.
		MonthGrid grid = new MonthGrid(0, 2024, 3);
		// 1 March 2024 is a Friday; February 2024 has 29 days; 31 March is a Sunday.
		assertEquals("25* 26* 27* 28* 29* 1 2 |3 4 5 6 7 8 9 |10 11 12 13 14 15 16 |17 18 19 20 21 22 23 |"
				+ "24 25 26 27 28 29 30 |31 1* 2* 3* 4* 5* 6* |", days(grid.buildGrid(2024, 3)));
		// January takes the last days of December: 1 January 2025 is a Wednesday.
		assertTrue(days(grid.buildGrid(2025, 1)).startsWith("29* 30* 31* 1 2 3 4 |"));
		// 1 February 2026 is a Sunday: no leading cells, 28 days, then March from the fifth row.
		assertTrue(days(grid.buildGrid(2026, 2)).endsWith("|1* 2* 3* 4* 5* 6* 7* |8* 9* 10* 11* 12* 13* 14* |"));
		// Leap years: 2000 has a 29 February, 2100 has none.
		assertTrue(days(grid.buildGrid(2000, 2)).contains("28 29 1* "));
		// 2100 is divisible by 100 but not 400, so it has no 29 February. A neighbouring month's
		// 29 would print as "29*", which does not match "29 ".
		assertFalse(days(grid.buildGrid(2100, 2)).contains("29 "));
	}

	@Test
	public void monthGridRejectsMonthsOutsideOneToTwelve() {
		MonthGrid grid = new MonthGrid(0, 2024, 3);
		// Month 13 and month 0 throw instead of wrapping into the adjacent year.
		assertThrows(MonthOutOfRangeException.class, () -> grid.buildGrid(2024, 13));
		assertThrows(MonthOutOfRangeException.class, () -> grid.buildGrid(2024, 0));
	}

	@Test
	public void gestureStoreKeepsOnePasswordPerPhone() {
		// Each call builds a new manager, yet the records persist in storage tied to the
		// application context, so later managers read them.
		Context app = RuntimeEnvironment.getApplication();
		GesturePassword first = new GesturePassword();
		first.setPhoneNo("13900000001");
		first.setGesturePassword("hash-a");
		new GesturePasswordManager(app).insert(first);
		GesturePassword other = new GesturePassword();
		other.setPhoneNo("13900000002");
		other.setGesturePassword("hash-b");
		new GesturePasswordManager(app).insert(other);
		assertEquals("hash-a", new GesturePasswordManager(app).findByPhoneNo("13900000001").getGesturePassword());

		first.setGesturePassword("hash-c");
		// update returns true only when the phone already has a record, and changes that record
		// alone; the other phone keeps "hash-b".
		assertTrue(new GesturePasswordManager(app).update(first));
		assertEquals("hash-c", new GesturePasswordManager(app).findByPhoneNo("13900000001").getGesturePassword());
		assertEquals("hash-b", new GesturePasswordManager(app).findByPhoneNo("13900000002").getGesturePassword());

		GesturePassword nobody = new GesturePassword();
		nobody.setPhoneNo("13900000003");
		nobody.setGesturePassword("hash-d");
		// Updating an unknown phone returns false and does not insert it, so the lookup below
		// still finds no password.
		assertFalse(new GesturePasswordManager(app).update(nobody));
		// MainActivity reads an unknown phone as "no gesture": an empty record, not null.
		assertNull(new GesturePasswordManager(app).findByPhoneNo("13900000003").getGesturePassword());
	}

	@Test
	public void prefsAnswerInTheDefaultsTypeAndTheDefaultWhenUnset() {
		Context app = RuntimeEnvironment.getApplication();
		// get returns a value of the default's type, and the default itself when the key was never
		// written.
		assertEquals(true, PrefsStore.get(app, "isCheckOpenAccount", true));
		assertEquals("", PrefsStore.get(app, "phone", ""));
		PrefsStore.put(app, "phone", "13900000001");
		PrefsStore.put(app, "loginOut_SharedPreferences", true);
		// int, long and float are each stored by their own type, so the long literal needs its L
		// suffix to compare equal when boxed.
		PrefsStore.put(app, "count", 7);
		PrefsStore.put(app, "time", 1700000000000L);
		PrefsStore.put(app, "rate", 8.5f);
		assertEquals("13900000001", PrefsStore.get(app, "phone", ""));
		assertEquals(true, PrefsStore.get(app, "loginOut_SharedPreferences", false));
		assertEquals(7, PrefsStore.get(app, "count", 0));
		assertEquals(1700000000000L, PrefsStore.get(app, "time", 0L));
		assertEquals(8.5f, PrefsStore.get(app, "rate", 0f));
		// A second put under the same key overwrites the first value.
		PrefsStore.put(app, "loginOut_SharedPreferences", false);
		assertEquals(false, PrefsStore.get(app, "loginOut_SharedPreferences", true));
	}

	@Test
	public void aNewLoginSparesItselfAndFinishAllExceptSparesLogin() {
		Intent web = new Intent(RuntimeEnvironment.getApplication(), LoadWebViewActivity.class)
				.putExtra("htmlUrl", "file:///android_asset/recharge.html").putExtra("titleName", "充值说明");
		// The page activity is created first and is later expected to close through
		// finishAllExcept, so it is one of the activities being tracked.
		Activity page = Robolectric.buildActivity(LoadWebViewActivity.class, web).setup().get();
		Activity oldLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A login opened again (jumpLogintag 3, as when the session ran out) closes the older one.
		Intent again = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("jumpLogintag", 3);
		// Starting this login finishes the earlier LoginActivity but leaves both itself and the
		// unrelated page open.
		Activity newLogin = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
		assertTrue(oldLogin.isFinishing());
		assertFalse(newLogin.isFinishing());
		assertFalse(page.isFinishing());

		// Every tracked activity except those of the given class is finished, so the page closes
		// and the newest login survives.
		ActivityManager.getInstance().finishAllExcept(LoginActivity.class);
		assertTrue(page.isFinishing());
		assertFalse(newLogin.isFinishing());
	}
}
