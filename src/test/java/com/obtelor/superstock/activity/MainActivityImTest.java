/*
 * Tests MainActivity's IM handling. Incoming messages raise the unread badge and, when the
 * preference allows, a notification with id Integer.MAX_VALUE. The notification is cancelled again
 * when the activity resumes. An empty token leaves the client unconnected, and a login elsewhere
 * logs the user out through a conflict dialog until a new login reconnects.
 */
package com.obtelor.superstock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.obtelor.superstock.Accounts;
import com.obtelor.superstock.ImTestSupport;
import com.obtelor.superstock.R;
import com.obtelor.superstock.utils.NotificationUtil;
import com.obtelor.superstock.utils.UserUtils;

import io.rong.imlib.RongIMClient;

import me.mivador.core.android.ActivityGlobal;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityImTest {

	/**
	 * Waits for the AsyncTasks queued so far, MainActivity's delayed notification cancel among them
	 * (earlier tests' too: they share one serial executor), and runs what they post back.
	 */
	private static void finishAsyncTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in order, so this latch is released only after every task
		// queued before it has run.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void incomingMessagesCountAsUnreadAndNotify() throws InterruptedException {
		ImTestSupport.logIn("jabber42");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		TextView unread = (TextView) controller.get().findViewById(R.id.main_mail_count);
		ShadowNotificationManager notifications = Shadows.shadowOf(NotificationUtil.getNotificationManager());
		assertEquals(View.INVISIBLE, unread.getVisibility());
		// Drains the tasks queued during setup so their effects cannot land in the middle of the
		// assertions below.
		finishAsyncTasks();

		ActivityGlobal.setSpBoolean("msg_notification", false);
		ImTestSupport.receive("jabber7", "小王", "你好");
		assertEquals("1", unread.getText().toString());
		assertEquals(View.VISIBLE, unread.getVisibility());
		// With notifications switched off, the message still counts as unread but posts nothing
		// under the message notification id.
		assertNull(notifications.getNotification(Integer.MAX_VALUE));

		ActivityGlobal.setSpBoolean("msg_notification", true);
		// An image message counts and notifies like text.
		ImTestSupport.receive("jabber8", null, "[img:/sdcard/a.png]");
		assertEquals("2", unread.getText().toString());
		assertNotNull(notifications.getNotification(Integer.MAX_VALUE));

		// back in front, MainActivity takes the notification away
		controller.pause().resume();
		// Resuming queues a delayed cancel, which only takes effect once the tasks have finished
		// and the main looper has run.
		finishAsyncTasks();
		assertNull(notifications.getNotification(Integer.MAX_VALUE));
	}

	@Test
	public void badTokenLeavesItUnconnected() {
		// With an empty token the client never connects, so later messages neither count nor
		// notify.
		ImTestSupport.logIn("");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImTestSupport.receive("jabber7", null, "你好");

		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_mail_count).getVisibility());
		assertNull(Shadows.shadowOf(NotificationUtil.getNotificationManager()).getNotification(Integer.MAX_VALUE));
	}

	@Test
	public void loginElsewhereShowsConflictDialogThenLoginConnectsAgain() {
		ImTestSupport.logIn("jabber42");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		RongIMClient.kickFromCloud();
		// Idling the main looper runs the conflict handling posted by the kick.
		ShadowLooper.idleMainLooper();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.connect_conflict), Shadows.shadowOf(dialog).getMessage().toString());
		// The conflict logs the user out before the dialog is answered.
		assertFalse(UserUtils.loginStatus());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Login.class.getName(),
				Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// logged in again, MainActivity comes back to the front and connects with the new token
		Accounts.signIn(Accounts.newMobile());
		controller.pause().resume();
		ImTestSupport.receive("jabber7", null, "你好");
		assertEquals("1", ((TextView) main.findViewById(R.id.main_mail_count)).getText().toString());
	}
}
