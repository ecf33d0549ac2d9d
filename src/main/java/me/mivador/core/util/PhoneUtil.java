/*
 * Reads two facts through a Context: the app's own version name from the package manager, and the
 * Settings ANDROID_ID.
 */
package me.mivador.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public final class PhoneUtil
{
	private PhoneUtil()
	{
	}

	/**
	 * 应用的 versionName；取不到时为空串。
	 */
	public static String getVersion(Context context)
	{
		try
		{
			// Flag 0 requests only the basic PackageInfo. versionName is null when the manifest
			// sets none, which is why it is checked below.
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.e(e);
			return "";
		}
	}

	/**
	 * 设备标识：Settings.Secure.ANDROID_ID（可能为 null）。
	 */
	public static String getDeviceId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
