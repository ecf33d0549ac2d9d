/*
 * Two string checks: emptiness without trimming, and a whole-string match against an 11-digit
 * mobile pattern.
 */
package me.mivador.core.util;

import java.util.regex.Pattern;

public final class StringUtils
{
	/**
	 * 中国大陆手机号码：1 开头，第二位 3-9，共 11 位数字
	 */
	private static final Pattern PHONE_NO = Pattern.compile("1[3-9]\\d{9}");

	private StringUtils()
	{
	}

	/**
	 * null 或长度为 0 时为 true（空白字符不算空）。
	 */
	public static boolean isEmpty(CharSequence s)
	{
		return s == null || s.length() == 0;
	}

	/**
	 * 是否为中国大陆手机号码，null 为 false。
	 */
	public static boolean checkPhoneNo(String phone)
	{
		// matches() requires the whole string to fit the pattern. "13912345678" passes, but a
		// leading space or a twelfth digit fails.
		return phone != null && PHONE_NO.matcher(phone).matches();
	}
}
