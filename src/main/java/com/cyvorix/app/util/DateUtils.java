/*
 * Date helpers build a SimpleDateFormat from a fixed pattern in DateFormatStyle and use it to
 * format, parse, convert between patterns, count months or days, and render a countdown.
 * getMonthDiff throws ParseException to its caller. The other parsing methods catch their own
 * errors and return an empty string or zero.
 */
package com.cyvorix.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 类描述：时间工具类
 * 
 */
public class DateUtils {
	/**
	 * 类描述：时间格式类型
	 * 
	 */
	public enum DateFormatStyle {

		DATEFORMAT1("yyyyMM"), DATEFORMAT2("yyyy-MM-dd HH:mm:ss"), DATEFORMAT3(
				"yyyy年M月"), DATEFORMAT4("yyyy-MM-dd"), DATEFORMAT5("yyyy-MM"), DATEFORMAT6(
				"yyyy年MM月"), DATEFORMAT7("yyyy年MM月dd日"), DATEFORMAT8("yyyy年M月dd日"), DATEFORMAT9(
				"yyyy-M"), DATEFORMAT10("yyyy年M月d日"), DATEFORMAT11("yyyyMMdd"), DATEFORMAT12(
				"yyyy-M-d");

		final String pattern;

		private DateFormatStyle(String pattern) {
			this.pattern = pattern;
		}

		public String getPattern() {
			return pattern;
		}
	};

	/**
	 * 类描述：获取时间格式化类型
	 * 
	 */
	public static SimpleDateFormat getDateFormat(final DateFormatStyle mFormatStyle) {

		// A new ThreadLocal is built on every call, so each call creates and returns its own
		// formatter in the default locale, and callers never share an instance.
		ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {

			@Override
			protected SimpleDateFormat initialValue() {
				return createFormatter();
			}

			protected SimpleDateFormat createFormatter() {
				return new SimpleDateFormat(mFormatStyle.getPattern(),
						Locale.getDefault());
			}
		};
		return dateFormater.get();
	}

	/**
	 * 类描述：拿到当前日期以后的几个月
	 * 参数：index表示获取以后几个月，0表示获取当前月,正数表示获取以后的几个月，负数表示获取以前的几个月
	 * 
	 */
	public static String getDateAfterMonths(int index) {
		// Pattern yyyyMM gives year and month, and Calendar.add rolls the year, so one month after
		// month 12 is month 1 of the next year.
		Calendar mCalendar = Calendar.getInstance();
		// 如果index为0，拿到的就是当前月的数据，如果index传1，拿到的就是当前
		// 月以后一个月
		mCalendar.add(Calendar.MONTH, index);
		SimpleDateFormat mSimpleFormat = getDateFormat(DateFormatStyle.DATEFORMAT1);
		return mSimpleFormat.format(mCalendar.getTime());
	}

	/**
	 * 类描述：拿到当前日期（年、月、日）
	 * 
	 */
	public static int[] getCurrentDate() {
		int[] date = new int[3];
		Calendar mCalendar = Calendar.getInstance();
		date[0] = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added to give months 1 to 12.
		date[1] = mCalendar.get(Calendar.MONTH)+1;
		date[2] = mCalendar.get(Calendar.DATE);
		return date;
	}
	/**
	 * 类描述： 拿到与当前月份的间隔月份
	 * 
	 */
	public static int getMonthDiff(String strDate) throws ParseException {
		Calendar currentCalendar = Calendar.getInstance();
		Calendar srcCalendar = Calendar.getInstance();
		SimpleDateFormat mFormat = getDateFormat(DateFormatStyle.DATEFORMAT1);
		Date srcDate = mFormat.parse(strDate);
		srcCalendar.setTime(srcDate);
		int yearDistance = srcCalendar.get(Calendar.YEAR)
				- currentCalendar.get(Calendar.YEAR);
		int monthDistance = srcCalendar.get(Calendar.MONTH)
				- currentCalendar.get(Calendar.MONTH);
		// The input must match yyyyMM, so its day is ignored. Zero-based months cancel out: a
		// source one year later and two months earlier in the year gives 12 * 1 + (-2) = 10, and
		// past months give negative results.
		return 12 * yearDistance + monthDistance;
	}

	/**
	 * 类描述：时间格式转换
	 * 
	 */
	public static String convertDateFormat(String date,
			DateFormatStyle beforFormat, DateFormatStyle afterFormat) {
		String convertFormat = "";
		// Input that TextFormatter.isEmpty reports as empty returns an empty string without
		// parsing, and a parse failure also returns an empty string.
		if (TextFormatter.isEmpty(date)) {
			return convertFormat;
		} else {
			try {
				SimpleDateFormat mSimpleDate = getDateFormat(beforFormat);
				Date mDate = mSimpleDate.parse(date);
				mSimpleDate = getDateFormat(afterFormat);
				convertFormat = mSimpleDate.format(mDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertFormat;
		}
	}

	/**
	 * 类描述： 时间转换成字符串的时间格式
	 * 
	 */
	public static String formatDate(Date mDate, DateFormatStyle mFormatStyle) {
		String format = "";
		try {
			SimpleDateFormat mSimpleDate = getDateFormat(mFormatStyle);
			format = mSimpleDate.format(mDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return format;
	}

	/**
	 * 类描述 ：倒计时，输出格式例如 4天22:15:21，不足一天时为 22:15:21，时间已到时返回"0"
	 */
	public static String getRemainingTime(String date, DateFormatStyle beforFormat) {

		SimpleDateFormat simpleDateFormat = getDateFormat(beforFormat);
		Date mDate;
		String formatDate = "";
		try {
			mDate = simpleDateFormat.parse(date);
			Date mDateCurrent = new Date();
			// Whole seconds until the target, with leftover milliseconds truncated by the integer
			// division.
			long second = (mDate.getTime() - mDateCurrent.getTime()) / 1000;
			// A target at or before now returns the string 0, which TimeCountDown checks for.
			if (second <= 0) {
				formatDate = "0";
			} else {
				// For example, 93784 seconds splits into 1 day, 2 hours, 3 minutes and 4 seconds,
				// since 93784 = 86400 + 7384 and 7384 = 2*3600 + 3*60 + 4.
				int day = (int) (second / (24 * 3600));
				int hour = (int) (second % (24 * 3600) / 3600);
				int minute = (int) (second % 3600 / 60);
				int second2 = (int) (second % 60);
				if (day == 0) {
					formatDate = TextFormatter.twoDigits(hour) + ":" + TextFormatter.twoDigits(minute)
							+ ":" + TextFormatter.twoDigits(second2);
				} else {
					formatDate = day + "天" + TextFormatter.twoDigits(hour) + ":"
							+ TextFormatter.twoDigits(minute) + ":" + TextFormatter.twoDigits(second2);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formatDate;
	}

	/**
	 * 类描述：计算两个日期之间相差的天数
	 * 
	 */
	public static int getDaysBetween(String firstDay, String secondDay,
			DateFormatStyle beforFormat) {

		SimpleDateFormat simpleDateFormat = getDateFormat(beforFormat);
		Date enddate;
		Date begindate;
		int day = 0;
		try {
			enddate = simpleDateFormat.parse(firstDay);
			begindate = simpleDateFormat.parse(secondDay);
			// The first date minus the second. If the first is not later, the result stays 0.
			// Partial days are dropped, so 36 hours gives 129600 / 86400 = 1.
			long second = (enddate.getTime() - begindate.getTime()) / 1000;
			if (second > 0) {
				day = (int) (second / (24 * 3600));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}

}
