/*
 * Puts the app into a logged-in state for the IM tests and plays message delivery. logIn writes
 * the saved login fields that ActivityGlobal keeps, then clears UserUtils and the IM client's
 * conversations. It must run before MainActivity is built, because MainActivity connects with the
 * saved token. receive and start run the main looper after each step, so the test sees the
 * results.
 */
package com.obtelor.superstock;


import android.app.Activity;
import android.content.Intent;

import com.obtelor.superstock.activity.MainActivity;
import com.obtelor.superstock.utils.UserUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;


import me.mivador.core.android.ActivityGlobal;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the mail and chat tests: logs user 42 in the way Login does, empties the in-memory IM
 * store (it outlives a test), starts MainActivity (which connects), and polls the main looper.
 */
public final class ImTestSupport {
	public static final String ME = "42";

	public static void logIn(String token) {
		ActivityGlobal.setSpBoolean("login_status", true);
		ActivityGlobal.setSpString("user_id", ME);
		ActivityGlobal.setSpString("user_token", token);
		ActivityGlobal.setSpInteger("user_expired", Integer.MAX_VALUE);
		UserUtils.getInstance(ActivityGlobal.getContext()).clear();
		RongIM.getInstance().logout();
		RongIMClient client = RongIMClient.getInstance();
		for (Conversation c : client.getConversationList())
			client.removeConversation(c.getConversationType(), c.getTargetId());
	}

	/** Logs in with the IM token "jabber42" and starts MainActivity, which connects with it. */
	public static MainActivity loggedInMain() {
		logIn("jabber" + ME);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Plays the cloud delivering a message, then lets the ordered broadcast run (Robolectric keeps
	 * only one pending result per receiver, so two queued ordered broadcasts would clash).
	 */
	public static void receive(String sender, String senderName, String text) {
		RongIMClient.receiveFromCloud(sender, senderName, text);
		ShadowLooper.idleMainLooper();
	}

	public static <T extends Activity> T start(Class<T> activity, Intent intent) {
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		// Idling after setup runs the work the activity posted to the main looper while starting,
		// before the test reads its views.
		ShadowLooper.idleMainLooper();
		return started;
	}

}
