/*
 * Stores per-user display names and the pinned chat in a private preferences file named
 * "username", and reads login state from ActivityGlobal's preferences. getInstance creates the
 * single instance from the first context and, on every call, starts a fresh shared editor that
 * putMobileUserName and markTop write through. checkLocalAccount looks an account up in the local
 * database on a background task and delivers it on the main thread.
 */
package com.obtelor.superstock.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.obtelor.superstock.dao.DbDao;
import com.obtelor.superstock.domain.AccountInfo;

import me.mivador.core.Callback;
import me.mivador.core.android.ActivityGlobal;
import me.mivador.core.util.InternetUtil;

public class UserUtils {
	public static final String PREFERENCE_NAME = "username";

	private static SharedPreferences mSharedPreferences;
	private static SharedPreferences.Editor editor;
	private static UserUtils instance;
	public static final String ALLOW_CHAT_KEY = "chat%s-%s";
	public static final String ALLOW_CHAT_TIME_KEY = "chat-time%s-%s";

	private String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
	private String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
	private String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";

	private UserUtils(Context cxt) {
		// The preferences object is static and shared with the editor created in getInstance.
		mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static UserUtils getInstance(Context cxt) {
		if (instance == null) {
			instance = new UserUtils(cxt);
		}

		// Runs on every call, so the writers use whatever editor the latest getInstance created.
		editor = mSharedPreferences.edit();
		return instance;
	}

	/**
	 * 获取 显示 移动账号名（优先级高）；无 则 显示 Jabber账号对应的 userId
	 */
	public String getShowMobileUserName(String jabberUser) {
		String mobileUserName = getMobileUserName(jabberUser);
		// Falls back to the id after "jabber": "jabber42" gives "42"; a name without that marker
		// is returned unchanged.
		if (mobileUserName == null)
			mobileUserName = JabberUtil.toUid(jabberUser);
		return mobileUserName;
	}

	/**
	 * 获取已保存的移动账号名
	 */
	public String getMobileUserName(String jabberUser) {
		// Names are stored under the Jabber user string itself as key, in the same file as
		// "top_chat".
		return mSharedPreferences.getString(jabberUser, null);
	}

	/**
	 * 保存获取到的移动账号名
	 */
	public void putMobileUserName(String jabberUser, String name) {
		editor.putString(jabberUser, name);
		editor.commit();
	}

	public static void checkLocalAccount(final String uid, final Callback<AccountInfo> callback) {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, AccountInfo>() {

			@Override
			protected AccountInfo doInBackground(Object... params) {
				// Runs off the main thread; the callback is skipped when null.
				return DbDao.getInstance().findAccountInfo(uid);
			}

			@Override
			protected void onPostExecute(AccountInfo result) {
				if (callback != null)
					callback.call(result);
			}

		});
	}

	public static String token() {
		// Read from ActivityGlobal's preferences, not from this class's file.
		return ActivityGlobal.getSpString("user_token", "");
	}

	public static String loginUserId() {
		return ActivityGlobal.getSpString("user_id", "");
	}

	public static boolean loginStatus() {
		return ActivityGlobal.getSpBoolean("login_status", false);
	}

	public void removeKey(String key) {
		mSharedPreferences.edit().remove(key).commit();
	}

	public void markTop(String username, boolean top) {
		// Only one chat can be pinned: pinning another replaces it, and unpinning removes the key
		// whatever username is passed.
		if (top) {
			editor.putString("top_chat", username);
			editor.commit();
		} else {
			editor.remove("top_chat").commit();
		}
	}

	public boolean isTop(String username) {
		String top = mSharedPreferences.getString("top_chat", null);
		return top != null && top.equals(username);
	}

	public boolean clear() {
		// Removes every key in this file, including stored names and the pinned chat.
		return mSharedPreferences.edit().clear().commit();
	}
}
