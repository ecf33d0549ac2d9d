/*
 * Writes caught exceptions to the Android log under one tag.
 */
package me.mivador.core.util;

import android.util.Log;

/**
 * 日志输出（android.util.Log，标签 mivador）。
 */
public final class Logger
{
	public static final String TAG = "mivador";

	private Logger()
	{
	}

	/**
	 * 以 ERROR 级别输出异常及其堆栈。
	 */
	public static void e(Throwable ex)
	{
		// String.valueOf gives "null" for a null ex instead of throwing.
		Log.e(TAG, String.valueOf(ex), ex);
	}
}
