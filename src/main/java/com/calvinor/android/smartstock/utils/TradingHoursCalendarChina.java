/*
 * Answers three questions for the mainland exchanges: whether trading is on now, when it next
 * opens, and whether a symbol is an index code. getNextTradeTime first asks isTradingNow, then
 * compares the live clock with today's session bounds. Both rely on isTradingDay, which checks the
 * weekday and the holiday list. nextTradingDayOpen walks forward from tomorrow using that same
 * test. Every check reads the live clock in GMT+8, and nothing is stored between calls.
 */
package com.calvinor.android.smartstock.utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Trading-day and session rules for the SHA:/SHE: exchanges, all worked out in GMT+8 whatever the
 * device time zone is.
 */
public final class TradingHoursCalendarChina {
	/**
	 * Dates must be "yyyy-MM-dd" in GMT+8 to match isTradingDay; weekends are handled separately
	 * and need no entry. Only the listed dates are known, so any later holiday counts as a trading
	 * day.
	 */
	private static String[] holidays = {
        // 2012 non-trading days
        "2012-01-23",
        "2012-01-24",
        "2012-01-25",
        "2012-01-26",
        "2012-01-27",
        "2012-04-02",
        "2012-04-03",
        "2012-04-04",
        "2012-05-01",
        "2012-06-25",
        "2012-10-01",
        "2012-10-02",
        "2012-10-03",
        "2012-10-04",
        "2012-10-05"
	};
	
	/**
	 * Returns 0 whenever trading is on now, when currentTime falls on another GMT+8 day than now,
	 * or when now lies in no gap this method handles; otherwise it returns the next open in epoch
	 * millis.
	 */
	public static long getNextTradeTime(long currentTime) {
		// 0 is the default answer, returned when trading is on or when no case below applies.
		long returnTime = 0;
		// isTradingNow reads the live clock; currentTime plays no part in it.
		if (!isTradingNow()) {			
			TimeZone timezone = TimeZone.getTimeZone("GMT+8:00");
			Calendar currentTimeCalendar = Calendar.getInstance(timezone);
			currentTimeCalendar.setTimeInMillis(currentTime);
			Calendar targetCalendar = Calendar.getInstance(timezone);
			// The checks below use the clock at the time of the call, not currentTime; currentTime
			// only picks the day and, in two branches, whether the gap has already begun.
			long targetTime = targetCalendar.getTimeInMillis();
			// Compares year, month and day in GMT+8, so a currentTime of 23:59 on the day before,
			// checked against a clock at 00:01, gives 0.
			if (targetCalendar.get(Calendar.DAY_OF_MONTH) == currentTimeCalendar.get(Calendar.DAY_OF_MONTH) &&
					targetCalendar.get(Calendar.MONTH) == currentTimeCalendar.get(Calendar.MONTH) &&
					targetCalendar.get(Calendar.YEAR) == currentTimeCalendar.get(Calendar.YEAR)) {
				// Whether today is a trading day is decided on the live clock, at the same instant
				// as targetCalendar.
				if (isTradingDay(targetTime)) {
					// Each bound starts from now and keeps the current seconds and milliseconds,
					// so only hour and minute are pinned.
					Calendar beforeTradeBegins = Calendar.getInstance(timezone);
					beforeTradeBegins.set(Calendar.HOUR_OF_DAY, 9);
					beforeTradeBegins.set(Calendar.MINUTE, 30);
					Calendar beforeAfternoonTradeBegins = Calendar.getInstance(timezone);
					beforeAfternoonTradeBegins.set(Calendar.HOUR_OF_DAY, 11);
					beforeAfternoonTradeBegins.set(Calendar.MINUTE, 30);
					Calendar afternoonIsOver = Calendar.getInstance(timezone);
					afternoonIsOver.set(Calendar.HOUR_OF_DAY, 13);
					afternoonIsOver.set(Calendar.MINUTE, 0);
					Calendar afternoonTradeClose = Calendar.getInstance(timezone);
					afternoonTradeClose.set(Calendar.HOUR_OF_DAY, 15);
					afternoonTradeClose.set(Calendar.MINUTE, 0);
					// Before 9:30 the answer is the morning open, including the 9:25 to 9:30
					// stretch that isTradingNow already counts as open.
					if (targetCalendar.before(beforeTradeBegins)) {
						// For example, at 8:00:42.123 this returns today's 9:30:42.123.
						returnTime = beforeTradeBegins.getTimeInMillis();
					} else if (targetCalendar.after(beforeAfternoonTradeBegins) && targetCalendar.before(afternoonIsOver)) {
						// A currentTime still inside the morning gives 0, even though the clock
						// has reached the lunch break.
						if (currentTimeCalendar.after(beforeAfternoonTradeBegins)) {
							// For example, a clock at 12:00 with a currentTime of 11:45 returns
							// today's 13:00 with the current seconds.
							returnTime = afternoonIsOver.getTimeInMillis();
						} else {
							returnTime = 0;
						}
					} else if (targetCalendar.after(afternoonTradeClose)) {
						// Between 15:00 and 15:05 isTradingNow is still true, so this branch is
						// only reached after 15:05.
						if (currentTimeCalendar.after(afternoonTradeClose)) {
							// For example, a clock at 16:00 with a currentTime of 15:30 returns
							// 9:30 on the next trading day.
							returnTime = nextTradingDayOpen();
						} else {
							returnTime = 0;
						}
					} else {
						// Inside the sessions isTradingNow is already true, so this branch catches
						// only times that sit on a bound.
						returnTime = 0;
					}
				} else {
					// Weekends and listed holidays jump to the next trading day; a Saturday yields
					// Monday 9:30 unless Monday is listed.
					returnTime = nextTradingDayOpen();	
				}
			} else {
				returnTime = 0;
			}
		}
		
		return returnTime;
	}
	
	/**
	 * Both ranges are exclusive at their ends: 9:25 to 11:30 and 13:00 to 15:05, seconds taken
	 * from the current clock.
	 */
	public static boolean isTradingNow() {
		TimeZone timezone = TimeZone.getTimeZone("GMT+8:00");
		// Taken before the bounds, each of which is a fresh calendar read from the live clock.
		Calendar targetCalendar = Calendar.getInstance(timezone);
		long targetTime = targetCalendar.getTimeInMillis();
		if (isTradingDay(targetTime)) {
			Calendar beforeMorningTradeBegin = Calendar.getInstance(timezone);
			beforeMorningTradeBegin.set(Calendar.HOUR_OF_DAY, 9);
			beforeMorningTradeBegin.set(Calendar.MINUTE, 25);
			Calendar beforeMorningTradeOver = Calendar.getInstance(timezone);
			beforeMorningTradeOver.set(Calendar.HOUR_OF_DAY, 11);
			beforeMorningTradeOver.set(Calendar.MINUTE, 30);
			Calendar beforeAfternoonTradeBegin = Calendar.getInstance(timezone);
			beforeAfternoonTradeBegin.set(Calendar.HOUR_OF_DAY, 13);
			beforeAfternoonTradeBegin.set(Calendar.MINUTE, 0);
			Calendar afternoonTradeOver = Calendar.getInstance(timezone);
			afternoonTradeOver.set(Calendar.HOUR_OF_DAY, 15);
			afternoonTradeOver.set(Calendar.MINUTE, 5);
			// For example, 10:00 and 15:03 count as trading, while 12:00 and 15:10 do not.
			if ((targetCalendar.after(beforeMorningTradeBegin) && targetCalendar.before(beforeMorningTradeOver)) ||
					(targetCalendar.after(beforeAfternoonTradeBegin) && targetCalendar.before(afternoonTradeOver))) {
				return true;
			} else {
				return false;
			}		
		} else {
			return false;
		}
	}
	
	/**
	 * Expects an exchange prefix of exactly four characters such as "SHA:"; a symbol shorter than
	 * four characters makes substring throw. Other prefixes keep -1 and return false.
	 */
	public static boolean isCompositeIndex(String symbol) {
		// Only the values 107 and 207 change the result; the others just end a branch and are read
		// nowhere here. "SHA:000001" and "SHE:399001" return true, while "SHA:600000" and
		// "SHE:000001" return false.
		int stocksWithGivenPrefix = -1;
		// Everything after the four-character prefix, so "SHA:600000" gives "600000".
		String codeWithoutPrefix = symbol.substring(4);
		// indexOf(...) == 0 acts as startsWith throughout.
		if (symbol.indexOf("SHA:") == 0) {
			if (codeWithoutPrefix.indexOf("6") == 0) {
				stocksWithGivenPrefix = 101;
			} else if (codeWithoutPrefix.indexOf("9") == 0) {
				stocksWithGivenPrefix = 102;
			} else if (codeWithoutPrefix.indexOf("5") == 0) {
				if (codeWithoutPrefix.indexOf("58") == 0) {
					stocksWithGivenPrefix = 103;
				} else if (codeWithoutPrefix.indexOf("500") == 0) {
					stocksWithGivenPrefix = 104;
				} else if (codeWithoutPrefix.indexOf("510") == 0) {
					stocksWithGivenPrefix = 105;
				} else {
					stocksWithGivenPrefix = 106;
				}
			}  else if (codeWithoutPrefix.indexOf("000") == 0) {
				stocksWithGivenPrefix = 107;
			}   else {
				// Every other SHA: code, such as one starting with 1, lands here.
				stocksWithGivenPrefix = 108;
			}
		} else if (symbol.indexOf("SHE:") == 0) {
			// "03" must be tested before "00" for its own code; "1599" must likewise come before
			// "16" and the general "1" case.
			if (codeWithoutPrefix.indexOf("03") == 0) {
				stocksWithGivenPrefix = 203;
			} else if (codeWithoutPrefix.indexOf("00") == 0) {			
				stocksWithGivenPrefix = 201;
			} else if (codeWithoutPrefix.indexOf("20") == 0) {
				stocksWithGivenPrefix = 202;
			} else if (codeWithoutPrefix.indexOf("28") == 0) {
				stocksWithGivenPrefix = 204;
			} else if (codeWithoutPrefix.indexOf("30") == 0) {
				stocksWithGivenPrefix = 205;
			} else if (codeWithoutPrefix.indexOf("38") == 0) {
				stocksWithGivenPrefix = 206;
			} else if (codeWithoutPrefix.indexOf("39") == 0) {
				stocksWithGivenPrefix = 207;
			} else if (codeWithoutPrefix.indexOf("1") == 0) {
				if (codeWithoutPrefix.indexOf("1599") == 0) {
					stocksWithGivenPrefix = 209;
				} else if (codeWithoutPrefix.indexOf("16") == 0) {
					stocksWithGivenPrefix = 210;
				} else {
					stocksWithGivenPrefix = 211;
				}
			} else {
				// Every other SHE: code, such as one starting with 4, lands here.
				stocksWithGivenPrefix = 208;
			}
		} 

		// Only SHA:000... and SHE:39... codes count as index codes
		return stocksWithGivenPrefix == 107 || stocksWithGivenPrefix == 207;
	}
	
	/**
	 * Starts at tomorrow, so it never returns today. The loop ends only because weekends are
	 * finite and the holiday list is short.
	 */
	private static long nextTradingDayOpen() {
		TimeZone timezone = TimeZone.getTimeZone("GMT+8:00");
		// Starts from the live clock, so the time of day is the current one until the fields below
		// are set.
		Calendar calendar = Calendar.getInstance(timezone);
		// add rolls month and year over, so the last day of a month steps to the first day of the
		// next.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		// For example, called on a Friday, Saturday and Sunday fail the weekday test and Monday is
		// returned, unless Monday is listed.
		while (!isTradingDay(calendar.getTimeInMillis())) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		// Milliseconds are not reset and carry over from the current clock.
		calendar.set(Calendar.HOUR_OF_DAY, 9);
		calendar.set(Calendar.MINUTE, 30);
		// Seconds are zeroed, so the result is 9:30:00 plus the leftover milliseconds.
		calendar.set(Calendar.SECOND, 0);

		return calendar.getTimeInMillis();
	}
	
	/**
	 * A weekday counts as a trading day unless its GMT+8 date string is in holidays.
	 */
	private static boolean isTradingDay(long currentTime) {
		TimeZone timezone = TimeZone.getTimeZone("GMT+8:00");
		Calendar currentTimeCalendar = Calendar.getInstance(timezone);
		currentTimeCalendar.setTimeInMillis(currentTime);
		int day_of_week = currentTimeCalendar.get(Calendar.DAY_OF_WEEK);
		// Weekends are rejected before any date formatting.
		if (day_of_week == Calendar.SATURDAY || day_of_week == Calendar.SUNDAY) {
			return false;
		} else {
			// A new formatter is made per call, since SimpleDateFormat instances are not safe to
			// share between threads.
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
			// Formats in GMT+8 rather than the device zone: a device on UTC at 20:00 is already at
			// 04:00 of the next day here.
			format1.setTimeZone(timezone);
		    String dateString = format1.format(currentTimeCalendar.getTime());

			// An exact string match, so the holiday entries must use the same zero-padded pattern.
			if (Arrays.asList(holidays).contains(dateString)) {
				return false;
			} else {
				return true;
			}
			
		}
	}
}
