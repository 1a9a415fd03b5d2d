/*
 * Formats and parses dates through shared static SimpleDateFormat patterns, and converts
 * millisecond values to whole days or an mm:ss string.
 */
package com.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static SimpleDateFormat formattime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat chineseFormat = new SimpleDateFormat("yyyy 年 MM 月 dd 日");

	public static String formatDate2DateTime() {
		return formattime.format(new Date());
	}
	
	/**
	 * Converts "yyyy-MM-dd" text to the Chinese pattern; text that fails to parse is returned
	 * unchanged.
	 */
	public static String formatChineseDate(String date) {
		try {
			date = chineseFormat.format(format.parse(date));
		} catch (ParseException e) {}
		return date;
	}

	public static String formatDate2DateTime(Date date) {
		return formattime.format(date);
	}

	public static String formatDate2YearMonthDay() {
		return format.format(new Date());
	}
	
	public static String formatDate2YearMonthDay(Date date) {
		return format.format(date);
	}

	public static String formatDate(Long date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date d = new Date(date);
		return sdf.format(d);
	}

	public static long formatDate(String date) {
		Date d = null;
		try {
			d = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d.getTime();
	}

	/**
	 * Truncating division gives whole days: 172800000 ms gives 2, and any value of 1000 or less
	 * gives 0.
	 */
	public static long formatDateToDay(long date) {
		if (date > 1000)
			return date / 1000 / 60 / 60 / 24; // 天
		return 0;
	}

	/**
	 * Example: 125000 ms gives minutes 2 and seconds (125000-120000)/1000 = 5, so the result is
	 * "02:05"; negative parts clamp to "00".
	 */
	public static String getTime(int time) {
		int minutes = (int) (time / 1000 / 60.0f);
		int second = (time - minutes * 60 * 1000) / 1000;
		if (minutes < 0)
			minutes = 0;
		if (second < 0)
			second = 0;
		String m = minutes + "";
		if (minutes < 10)
			m = "0" + m;
		String s = second + "";
		if (second < 10)
			s = "0" + s;
		return m + ":" + s;
	}
}
