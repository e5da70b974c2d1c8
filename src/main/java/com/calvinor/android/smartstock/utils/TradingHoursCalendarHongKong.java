/*
 * Applies the mainland calendar's rules to Hong Kong's sessions and holiday list. getNextTradeTime
 * asks isTradingNow, then checks the live clock against today's bounds, and falls back on
 * nextTradingDayOpen, which steps day by day with isTradingDay. All checks read the live clock in
 * GMT+8 and keep no state.
 */
package com.calvinor.android.smartstock.utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Shares no code with the mainland class, so a change to the flow has to be made in both.
 */
public final class TradingHoursCalendarHongKong {
	/**
	 * Entries are yyyy-MM-dd strings in GMT+8, compared exactly by isTradingDay. Weekends need no
	 * entry, and the trailing comma adds no element.
	 */
	private static String[] holidays = {	
		// 2012 non-trading days
        "2012-01-23",
        "2012-01-24",
        "2012-01-25",
        "2012-04-04",
        "2012-04-06",
        "2012-04-09",
        "2012-05-01",
        "2012-07-02",
        "2012-10-01",
        "2012-10-02",
        "2012-10-23",
        "2012-12-25",
        "2012-12-26",
	};
	
	/**
	 * Same flow as TradingHoursCalendarChina, but using the session times 9:30 to 12:00 and 13:30 to
	 * 16:00.
	 */
	public static long getNextTradeTime(long currentTime) {
		long returnTime = 0;
		// isTradingNow uses the live clock, not currentTime.
		if (!isTradingNow()) {			
			TimeZone timezone = TimeZone.getTimeZone("GMT+8:00");
			Calendar currentTimeCalendar = Calendar.getInstance(timezone);
			currentTimeCalendar.setTimeInMillis(currentTime);
			Calendar targetCalendar = Calendar.getInstance(timezone);
			long targetTime = targetCalendar.getTimeInMillis();
			// Year, month and day must match in GMT+8; otherwise the answer is 0.
			if (targetCalendar.get(Calendar.DAY_OF_MONTH) == currentTimeCalendar.get(Calendar.DAY_OF_MONTH) &&
					targetCalendar.get(Calendar.MONTH) == currentTimeCalendar.get(Calendar.MONTH) &&
					targetCalendar.get(Calendar.YEAR) == currentTimeCalendar.get(Calendar.YEAR)) {
				if (isTradingDay(targetTime)) {
					Calendar beforeTradeBegins = Calendar.getInstance(timezone);
					beforeTradeBegins.set(Calendar.HOUR_OF_DAY, 9);
					beforeTradeBegins.set(Calendar.MINUTE, 30);
					Calendar beforeAfternoonTradeBegins = Calendar.getInstance(timezone);
					beforeAfternoonTradeBegins.set(Calendar.HOUR_OF_DAY, 12);
					beforeAfternoonTradeBegins.set(Calendar.MINUTE, 0);
					Calendar afternoonIsOver = Calendar.getInstance(timezone);
					afternoonIsOver.set(Calendar.HOUR_OF_DAY, 13);
					afternoonIsOver.set(Calendar.MINUTE, 30);
					Calendar afternoonTradeClose = Calendar.getInstance(timezone);
					afternoonTradeClose.set(Calendar.HOUR_OF_DAY, 16);
					afternoonTradeClose.set(Calendar.MINUTE, 0);
					if (targetCalendar.before(beforeTradeBegins)) {
						// For example, at 8:00:42 this returns today's 9:30:42.
						returnTime = beforeTradeBegins.getTimeInMillis();
					} else if (targetCalendar.after(beforeAfternoonTradeBegins) && targetCalendar.before(afternoonIsOver)) {
						// For example, a clock at 12:30 with a currentTime of 12:10 returns
						// today's 13:30, while a currentTime of 11:50 returns 0.
						if (currentTimeCalendar.after(beforeAfternoonTradeBegins)) {
							returnTime = afternoonIsOver.getTimeInMillis();
						} else {
							returnTime = 0;
						}
					} else if (targetCalendar.after(afternoonTradeClose)) {
						// Reached from just after 16:00, since isTradingNow has no late close
						// here. A clock at 17:00 with a currentTime of 16:30 gives 9:30 on the
						// next trading day.
						if (currentTimeCalendar.after(afternoonTradeClose)) {
							returnTime = nextTradingDayOpen();
						} else {
							returnTime = 0;
						}
					} else {
						// Only times that sit on a session bound get here, as isTradingNow is true
						// inside the sessions.
						returnTime = 0;
					}
				} else {
					// On a weekend or listed holiday, the answer is 9:30 on the next trading day.
					returnTime = nextTradingDayOpen();	
				}
			} else {
				returnTime = 0;
			}
		}
		
		return returnTime;
	}
	
	/**
	 * Unlike TradingHoursCalendarChina, there is no early start or late close: the bounds exclude
	 * 9:30, 12:00, 13:30 and 16:00 themselves.
	 */
	public static boolean isTradingNow() {
		TimeZone timezone = TimeZone.getTimeZone("GMT+8:00");
		Calendar targetCalendar = Calendar.getInstance(timezone);
		long targetTime = targetCalendar.getTimeInMillis();
		if (isTradingDay(targetTime)) {
			Calendar beforeMorningTradeBegin = Calendar.getInstance(timezone);
			beforeMorningTradeBegin.set(Calendar.HOUR_OF_DAY, 9);
			beforeMorningTradeBegin.set(Calendar.MINUTE, 30);
			Calendar beforeMorningTradeOver = Calendar.getInstance(timezone);
			beforeMorningTradeOver.set(Calendar.HOUR_OF_DAY, 12);
			beforeMorningTradeOver.set(Calendar.MINUTE, 0);
			Calendar beforeAfternoonTradeBegin = Calendar.getInstance(timezone);
			beforeAfternoonTradeBegin.set(Calendar.HOUR_OF_DAY, 13);
			beforeAfternoonTradeBegin.set(Calendar.MINUTE, 30);
			Calendar afternoonTradeOver = Calendar.getInstance(timezone);
			afternoonTradeOver.set(Calendar.HOUR_OF_DAY, 16);
			afternoonTradeOver.set(Calendar.MINUTE, 0);
			// For example, 10:00 and 15:59 count as trading, while 12:30 and 16:10 do not.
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
	 * Walks forward from tomorrow until isTradingDay accepts a date, then pins 9:30:00; the
	 * milliseconds stay those of the live clock.
	 */
	private static long nextTradingDayOpen() {
		TimeZone timezone = TimeZone.getTimeZone("GMT+8:00");
		Calendar calendar = Calendar.getInstance(timezone);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		while (!isTradingDay(calendar.getTimeInMillis())) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		calendar.set(Calendar.HOUR_OF_DAY, 9);
		calendar.set(Calendar.MINUTE, 30);
		calendar.set(Calendar.SECOND, 0);

		return calendar.getTimeInMillis();
	}
	
	private static boolean isTradingDay(long currentTime) {
		TimeZone timezone = TimeZone.getTimeZone("GMT+8:00");
		Calendar currentTimeCalendar = Calendar.getInstance(timezone);
		currentTimeCalendar.setTimeInMillis(currentTime);
		int day_of_week = currentTimeCalendar.get(Calendar.DAY_OF_WEEK);
		if (day_of_week == Calendar.SATURDAY || day_of_week == Calendar.SUNDAY) {
			return false;
		} else {
			// A new formatter per call keeps SimpleDateFormat unshared between threads, and the
			// GMT+8 zone makes the string match the listed dates whatever the device zone.
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
			format1.setTimeZone(timezone);
		    String dateString = format1.format(currentTimeCalendar.getTime());

			// An exact match, so entries need zero-padded months and days.
			if (Arrays.asList(holidays).contains(dateString)) {
				return false;
			} else {
				return true;
			}
			
		}
	}
}
