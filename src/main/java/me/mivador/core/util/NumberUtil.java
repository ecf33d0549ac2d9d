/*
 * Formats a double with exactly two decimals.
 */
package me.mivador.core.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class NumberUtil
{
	private NumberUtil()
	{
	}

	/**
	 * 保留两位小数（四舍五入），如 0.125 -> "0.13"，3 -> "3.00"。
	 */
	public static String decimalFormat(double value)
	{
		// US symbols keep the decimal separator a dot whatever the device locale. A new format is
		// made on each call because DecimalFormat is not thread-safe.
		DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		// Replaces the default HALF_EVEN rounding, under which 0.125 would give "0.12".
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(value);
	}
}
