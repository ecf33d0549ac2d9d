/*
 * Checks the launch path: Start hands over to MainActivity and finishes, and MainActivity opens on
 * the trend tab with the concerns button selected. With no user logged in, tapping the mail tab
 * raises the login tips dialog and keeps the trend tab; confirming the dialog starts Login.
 */
package com.obtelor.superstock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.obtelor.superstock.R;
import com.obtelor.superstock.utils.DialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startOpensMainWithTrendTab() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		Intent next = Shadows.shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The tab host tags tabs with the Container entry's name, which is how the current tab is
		// identified.
		assertEquals(Container.ENTRANCE_TREND.getName(), main.getTabHost().getCurrentTabTag());
		assertTrue(main.findViewById(R.id.main_concerns).isSelected());
	}

	@Test
	public void mailTabWhileLoggedOutAsksToLogIn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_mail).performClick();
		// The dialog appears through the main looper, so the looper is idled before it is checked.
		ShadowLooper.idleMainLooper();

		assertTrue(DialogUtil.tipsDialog.isShowing());
		TextView title = (TextView) DialogUtil.tipsDialog.findViewById(R.id.dialog_title);
		assertEquals(main.getString(R.string.login_tips), title.getText().toString());
		// The tab does not switch while logged out.
		assertEquals(Container.ENTRANCE_TREND.getName(), main.getTabHost().getCurrentTabTag());

		DialogUtil.tipsDialog.findViewById(R.id.dialog_yes).performClick();
		assertEquals(Login.class.getName(),
				Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
