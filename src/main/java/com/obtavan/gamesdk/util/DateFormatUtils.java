package com.obtavan.gamesdk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the screens show them.
 */
public class DateFormatUtils {

	private static final String DATE = "yyyy-MM-dd";

	/**
	 * A time given in unix seconds, relative to now: just now, minutes or hours ago, else its date.
	 */
	public static String getDTime(String seconds) {
		long time = StringUtils.str2Long(seconds, 0) * 1000L;
		long ago = (System.currentTimeMillis() - time) / 1000L;
		if (ago < 60) {
			return "刚刚";
		} else if (ago < 3600) {
			return ago / 60 + "分钟前";
		} else if (ago < 86400) {
			return ago / 3600 + "小时前";
		}
		return getDateStr(DATE, time);
	}

	public static String getDateStr(Calendar calendar) {
		return getDateStr(DATE, calendar.getTimeInMillis());
	}

	public static String getDateStr(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/**
	 * The inverse of getDateStr(Calendar); text that is no date gives today.
	 */
	public static Calendar getString2Calendar(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(DATE, Locale.CHINA).parse(date));
		} catch (Exception e) {
		}
		return calendar;
	}

	/**
	 * The sign of the zodiac; names holds the twelve signs from Aquarius (20 January) on.
	 */
	public static String date2Constellation(Calendar calendar, String[] names) {
		int[] firstDays = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
		int month = calendar.get(Calendar.MONTH);
		if (calendar.get(Calendar.DAY_OF_MONTH) < firstDays[month]) {
			month = (month + 11) % 12;
		}
		return names[month];
	}
}
