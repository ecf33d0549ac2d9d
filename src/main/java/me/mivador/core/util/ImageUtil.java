/*
 * Maps an image Uri to a file path. A file Uri gives its own path; any other Uri is looked up in
 * the MediaStore DATA column. Whenever that lookup gives nothing, the Uri's path part is returned
 * instead.
 */
package me.mivador.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class ImageUtil
{
	private ImageUtil()
	{
	}

	/**
	 * 图片 Uri 对应的文件路径：file:// 取其路径；content:// 查 MediaStore 的 DATA 列，
	 * 查不到时返回 Uri 的路径部分。uri 为 null 时返回 null。
	 */
	public static String getRealPathFromURI(Context context, Uri uri)
	{
		if (uri == null)
		{
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
		{
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			// Only the first row is read. A null cursor or an empty one falls through to the path
			// fallback at the end.
			if (cursor != null && cursor.moveToFirst())
			{
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// getColumnIndex returns -1 when the provider did not return the column.
				if (index >= 0 && !cursor.isNull(index))
				{
					return cursor.getString(index);
				}
			}
		}
		catch (RuntimeException e)
		{
			// A query the provider refuses with a RuntimeException, such as a SecurityException,
			// is logged and treated as not found.
			Logger.e(e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return uri.getPath();
	}
}
