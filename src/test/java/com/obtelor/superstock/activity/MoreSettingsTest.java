/*
 * Covers the settings screen. The notification switch is stored in shared preferences and followed
 * by RongCloudEvent. The update check, cache clearing, rating and feedback entries are exercised,
 * along with the back key that asks before finishing every open screen.
 */
package com.obtelor.superstock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtelor.superstock.R;
import com.obtelor.superstock.RongCloudEvent;
import com.obtelor.superstock.utils.DialogUtil;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.io.File;

import me.mivador.core.android.ActivityGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {

	/**
	 * Clears all notifications, pushes one incoming private text message straight into
	 * RongCloudEvent and returns how many are posted: 1 with the switch on, 0 with it off.
	 */
	private static int notificationsAfterAMessage() {
		NotificationManager manager = (NotificationManager) ActivityGlobal.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing first makes the count reflect only this message and not ones from earlier
		// calls.
		manager.cancelAll();
		RongCloudEvent.getInstance().onReceived(new Message(1, Conversation.ConversationType.PRIVATE, "u2", "u2",
				Message.MessageDirection.RECEIVE, TextMessage.obtain("hi"), 0), 0);
		return Shadows.shadowOf(manager).size();
	}

	@Test
	public void notificationSwitchIsStoredAndFollowed() {
		MoreSettings settings = Robolectric.buildActivity(MoreSettings.class).setup().get();
		TextView notification = (TextView) settings.findViewById(R.id.set_msg_notification);
		// The switch starts selected because the preference defaults to on.
		assertTrue(notification.isSelected());
		assertEquals(1, notificationsAfterAMessage());

		notification.performClick();
		assertFalse(notification.isSelected());
		assertFalse(ActivityGlobal.getSpBoolean("msg_notification", true));
		assertEquals(0, notificationsAfterAMessage());

		notification.performClick();
		// A second click turns the switch on again and stores true.
		assertTrue(ActivityGlobal.getSpBoolean("msg_notification", false));
	}

	@Test
	public void updateCacheRatingAndFeedback() throws Exception {
		MoreSettings settings = Robolectric.buildActivity(MoreSettings.class).setup().get();
		settings.findViewById(R.id.set_version_update).performClick();
		// The progress dialog shows while the check is pending; idling the looper delivers the
		// result and clears the field to null.
		assertTrue(settings.progressDialog.isShowing());
		ShadowLooper.idleMainLooper();
		assertNull(settings.progressDialog);
		assertEquals("当前已是最新版本！", ShadowToast.getTextOfLatestToast());

		ImageLoader loader = ImageLoader.getInstance();
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		loader.getMemoryCache().put("http://img/1", bitmap);
		// The image is put into both the memory cache and the disk cache, so that clearing must
		// remove both.
		loader.getDiskCache().save("http://img/1", bitmap);
		File cached = loader.getDiskCache().get("http://img/1");
		assertTrue(cached.exists());
		settings.findViewById(R.id.set_clear_cache).performClick();
		assertNull(loader.getMemoryCache().get("http://img/1"));
		assertFalse(cached.exists());
		assertEquals("缓存清除成功！", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.set_add_praise).performClick();
		Intent market = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals("market://details?id=com.obtelor.superstock", market.getDataString());
		// With activity checking on, startActivity fails when nothing resolves the market intent,
		// so the second click shows the cannot-open toast.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		settings.findViewById(R.id.set_add_praise).performClick();
		assertEquals("无法打开应用市场！", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.set_feedback).performClick();
		Intent feedback = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals(Feedback.class.getName(), feedback.getComponent().getClassName());
		// Building the started Feedback screen from that intent checks the title it shows.
		Feedback screen = Robolectric.buildActivity(Feedback.class, feedback).setup().get();
		assertEquals(settings.getString(R.string.feedback),
				((TextView) screen.findViewById(R.id.top_title)).getText().toString());
	}

	@Test
	public void backKeyAsksBeforeClosingEveryScreen() {
		// Two screens are open, so one back press must affect both of them.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MoreSettings settings = Robolectric.buildActivity(MoreSettings.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// The back key is consumed and opens the exit confirmation instead of closing.
		assertTrue(main.dispatchKeyEvent(back));
		assertTrue(DialogUtil.tipsDialog.isShowing());
		assertEquals(main.getString(R.string.exit_account),
				((TextView) DialogUtil.tipsDialog.findViewById(R.id.dialog_detail)).getText().toString());
		// Declining leaves both screens open.
		DialogUtil.tipsDialog.findViewById(R.id.dialog_no).performClick();
		assertFalse(main.isFinishing());
		assertFalse(settings.isFinishing());

		main.dispatchKeyEvent(back);
		// Confirming finishes every open screen, not only the one that got the key.
		DialogUtil.tipsDialog.findViewById(R.id.dialog_yes).performClick();
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
	}
}
