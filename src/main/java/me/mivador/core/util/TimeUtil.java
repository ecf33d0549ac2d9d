/*
 * Turns millisecond times into display strings and gives the current time in seconds. formatTime
 * compares the time with today and with a Calendar moved back one day, using sameDay, and picks
 * one of four patterns. Every pattern goes through format, which creates a new SimpleDateFormat on
 * each call.
 */
package me.mivador.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化，均按系统默认时区。
 */
public final class TimeUtil
{
	private TimeUtil()
	{
	}

	/**
	 * 列表中显示的时间：当天 "HH:mm"，昨天 "昨天 HH:mm"，当年 "MM-dd HH:mm"，更早 "yyyy-MM-dd"。
	 * 
	 * @param time 毫秒
	 */
	public static String formatTime(long time)
	{
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar yesterday = Calendar.getInstance();
		// Calendar.add carries into the year, so on January 1 this becomes December 31 of the
		// previous year and sameDay still matches.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(now, then))
		{
			return format("HH:mm", time);
		}
		if (sameDay(yesterday, then))
		{
			return "昨天 " + format("HH:mm", time);
		}
		// A later day of the current year, including a future one, also falls into this branch.
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR))
		{
			return format("MM-dd HH:mm", time);
		}
		return format("yyyy-MM-dd", time);
	}

	/**
	 * 当前时间戳（秒）
	 */
	public static long getTimestamp()
	{
		// Integer division drops the milliseconds: 1500 ms gives 1.
		return System.currentTimeMillis() / 1000L;
	}

	/**
	 * @param time 毫秒
	 * @return "yyyy-MM-dd HH:mm"
	 */
	public static String timeLongToString(long time)
	{
		return format("yyyy-MM-dd HH:mm", time);
	}

	/**
	 * @param time 毫秒
	 * @return "yyyy-MM-dd"
	 */
	public static String timeLongToYMD(long time)
	{
		return format("yyyy-MM-dd", time);
	}

	private static boolean sameDay(Calendar a, Calendar b)
	{
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static String format(String pattern, long time)
	{
		// Locale.US keeps the digits ASCII. A new formatter is made per call because
		// SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
	}
}
