/*
 * Date helpers for a birthday picker.
 */
package com.obtelor.superstock.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CommonUtil {

	/**
	 * 默认生日：当前日期往前 20 年。
	 */
	public static Calendar setDefBirthday(Calendar calendar) {
		// Mutates the given Calendar and returns the same instance.
		calendar.add(Calendar.YEAR, -20);
		return calendar;
	}

	/**
	 * 日期字符串，格式 yyyy-MM-dd。
	 */
	public static String getTime(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
	}
}
