/*
 * Exercises the privacy-code flow, with ActivityGlobal preferences carrying state between screens.
 * MyPrivacy writes or clears the stored code, Start and MoreSettings decide from it whether to
 * launch MyPrivacyUnlock, and the unlock screen answers with result codes that the test hands back
 * to MyPrivacy through receiveResult. loggedIn runs before each test so every screen sees a
 * signed-in user, and lock presets a stored code with the switch on. The helpers fill the two code
 * fields and save, press keypad digits, and take the next started intent.
 */
package com.obtelor.superstock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obtelor.superstock.R;

import me.mivador.core.android.ActivityGlobal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacyLockTest {

	/**
	 * KEYS is indexed by digit, so KEYS[c - '0'] maps '0' to '9' onto their buttons. Any other
	 * character except 'd' would index out of range.
	 */
	private static final int[] KEYS = { R.id.privacy_unlock_button_0, R.id.privacy_unlock_button_1,
			R.id.privacy_unlock_button_2, R.id.privacy_unlock_button_3, R.id.privacy_unlock_button_4,
			R.id.privacy_unlock_button_5, R.id.privacy_unlock_button_6, R.id.privacy_unlock_button_7,
			R.id.privacy_unlock_button_8, R.id.privacy_unlock_button_9 };

	@Before
	public void loggedIn() {
		// These are written as preferences before any activity is built, so every screen starts in
		// the logged-in state.
		ActivityGlobal.setSpBoolean("login_status", true);
		ActivityGlobal.setSpString("user_id", "7");
	}

	private static void lock(String pass) {
		ActivityGlobal.setSpString("privacy_password", pass);
		ActivityGlobal.setSpBoolean("privacy_pass_switch", true);
	}

	/**
	 * Both fields are set before the save click because the checks compare them.
	 */
	private static void enter(MyPrivacy privacy, String pass, String confirm) {
		((EditText) privacy.findViewById(R.id.my_privacy_pass)).setText(pass);
		((EditText) privacy.findViewById(R.id.my_privacy_pass_confirm)).setText(confirm);
		// top_right_view is the control that submits the codes.
		privacy.findViewById(R.id.top_right_view).performClick();
	}

	/** Presses the keys of digits ('d' for the delete key). */
	private static void press(Activity unlock, String keys) {
		// For "12d", for example, this clicks 1, then 2, then delete, leaving one digit entered.
		for (char c : keys.toCharArray())
			unlock.findViewById(c == 'd' ? R.id.privacy_unlock_button_delete : KEYS[c - '0']).performClick();
	}

	/**
	 * Robolectric removes the intent it returns, so a second call gives the following intent, or
	 * null when nothing else was started.
	 */
	private static Intent next(Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void setPasswordThenStartShowsLockAndRightCodeOpensMain() {
		MyPrivacy privacy = Robolectric.buildActivity(MyPrivacy.class).setup().get();
		// With no stored code, the switch starts selected.
		assertTrue(privacy.findViewById(R.id.my_privacy_pass_switch).isSelected());
		enter(privacy, "1234", "1234");
		assertEquals("1234", ActivityGlobal.getSpString("privacy_password", ""));
		assertTrue(ActivityGlobal.getSpBoolean("privacy_pass_switch", false));
		assertTrue(privacy.isFinishing());

		Start start = Robolectric.buildActivity(Start.class).setup().get();
		// With a code stored, Start launches the lock screen instead of MainActivity.
		Intent lockIntent = next(start);
		assertEquals(MyPrivacyUnlock.class.getName(), lockIntent.getComponent().getClassName());

		MyPrivacyUnlock unlock = Robolectric.buildActivity(MyPrivacyUnlock.class, lockIntent).setup().get();
		// Two digits and a delete leave one digit, so only the first indicator is lit.
		press(unlock, "12d");
		assertTrue(unlock.findViewById(R.id.privacy_unlock_1).isSelected());
		assertFalse(unlock.findViewById(R.id.privacy_unlock_2).isSelected());
		// Pressing 2, 3 and 5 completes the four digits 1235, which is wrong. The indicators
		// clear, the wrong-code toast shows and nothing is started.
		press(unlock, "235");
		assertFalse(unlock.findViewById(R.id.privacy_unlock_1).isSelected());
		assertEquals("密码输入错误!", ShadowToast.getTextOfLatestToast());
		assertFalse(unlock.isFinishing());
		assertNull(next(unlock));

		// The right code opens MainActivity and finishes the lock screen.
		press(unlock, "1234");
		assertEquals(MainActivity.class.getName(), next(unlock).getComponent().getClassName());
		assertTrue(unlock.isFinishing());
	}

	@Test
	public void badPasswordsAreRefused() {
		MyPrivacy privacy = Robolectric.buildActivity(MyPrivacy.class).setup().get();
		// Each pair is code and confirmation, and toasts[i] is the message expected for cases[i].
		// The cases are an empty confirmation, a code under four digits, a confirmation under four
		// digits, and a mismatch.
		String[][] cases = { { "1234", "" }, { "12", "12" }, { "1234", "12" }, { "1234", "4321" } };
		String[] toasts = { "密码不能为空!", "隐私密码长度 小于 4位!", "确认密码长度 小于 4位！", "密码与确认密码不一致！" };
		for (int i = 0; i < cases.length; i++) {
			enter(privacy, cases[i][0], cases[i][1]);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused attempts stores anything, and the screen stays open.
		assertEquals("", ActivityGlobal.getSpString("privacy_password", ""));
		assertFalse(privacy.isFinishing());
	}

	@Test
	public void changeAndTurnOffNeedTheOldCode() {
		lock("1234");
		MyPrivacy privacy = Robolectric.buildActivity(MyPrivacy.class).setup().get();
		// With a code already stored, saving a new one first asks for the old one. An unlock
		// screen is started with resetLock, and the stored code stays 1234 until that screen
		// returns.
		enter(privacy, "5678", "5678");
		Intent confirm = next(privacy);
		assertTrue(confirm.getBooleanExtra("resetLock", false));
		assertEquals("1234", ActivityGlobal.getSpString("privacy_password", ""));

		MyPrivacyUnlock unlock = Robolectric.buildActivity(MyPrivacyUnlock.class, confirm).setup().get();
		press(unlock, "1234");
		// The old code entered in resetLock mode ends the screen with result 443. Handing that
		// result to MyPrivacy commits 5678.
		assertEquals(443, Shadows.shadowOf(unlock).getResultCode());
		Shadows.shadowOf(privacy).receiveResult(confirm, 443, null);
		assertEquals("5678", ActivityGlobal.getSpString("privacy_password", ""));

		privacy = Robolectric.buildActivity(MyPrivacy.class).setup().get();
		// Clicking the selected switch and saving starts the unlock screen with the unlock extra
		// rather than clearing the code directly.
		privacy.findViewById(R.id.my_privacy_pass_switch).performClick();
		privacy.findViewById(R.id.top_right_view).performClick();
		Intent off = next(privacy);
		assertTrue(off.getBooleanExtra("unlock", false));
		unlock = Robolectric.buildActivity(MyPrivacyUnlock.class, off).setup().get();
		press(unlock, "5678");
		// The current code yields result 442. After receiving it, MyPrivacy stores an empty code,
		// turns the switch off and finishes.
		assertEquals(442, Shadows.shadowOf(unlock).getResultCode());
		Shadows.shadowOf(privacy).receiveResult(off, 442, null);
		assertEquals("", ActivityGlobal.getSpString("privacy_password", "x"));
		assertFalse(ActivityGlobal.getSpBoolean("privacy_pass_switch", true));
		assertTrue(privacy.isFinishing());
	}

	@Test
	public void homeKeyThenRestartShowsTheLock() {
		lock("1234");
		ActivityController<MoreSettings> controller = Robolectric.buildActivity(MoreSettings.class).setup();
		MoreSettings settings = controller.get();
		// A plain trip to the background and back, with no home-key broadcast, starts nothing.
		controller.pause().stop().restart().start().resume();
		assertNull(next(settings));

		// The close-system-dialogs broadcast with reason homekey is delivered by idling the
		// looper. After it, a restart launches the lock screen with resume set.
		settings.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		ShadowLooper.idleMainLooper();
		controller.pause().stop().restart();
		Intent lockIntent = next(settings);
		assertEquals(MyPrivacyUnlock.class.getName(), lockIntent.getComponent().getClassName());
		assertTrue(lockIntent.getBooleanExtra("resume", false));

		MyPrivacyUnlock unlock = Robolectric.buildActivity(MyPrivacyUnlock.class, lockIntent).setup().get();
		press(unlock, "1234");
		// In resume mode the right code gives result 442 and starts nothing, so the user lands
		// back on the screen they left.
		assertEquals(442, Shadows.shadowOf(unlock).getResultCode());
		assertNull(next(unlock));
	}
}
