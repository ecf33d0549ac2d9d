/*
 * Tests the My tab for a signed-in user: profile fields, expiry date, the colour of the expiry
 * text and the expiry dialogs. The expiry is set on the server in Unix seconds, and the
 * invite-code prompt accepts only another user's code, once.
 */
package com.obtelor.superstock.activity;

import static com.obtelor.superstock.Accounts.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obtelor.superstock.Poll;
import com.obtelor.superstock.R;
import com.obtelor.superstock.TestApplication;
import com.obtelor.superstock.domain.AccountInfo;
import com.obtelor.superstock.utils.DialogUtil;

import me.mivador.core.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	@Test
	public void myTabShowsTheUserAndTheExpiredDialogLeadsToRecharge() {
		String mobile = newMobile();
		signIn(mobile);
		EntranceMy my = tab(Container.ENTRANCE_MY);
		// A fresh account's expiry is 0, so it is already expired and the expired dialog appears.
		Poll.until(() -> my.getString(R.string.already_expired).equals(tipsTitle()));
		assertEquals("小王", text(my, R.id.entrance_my_name));
		assertEquals(mobile, text(my, R.id.user_detail_info_detail));
		assertEquals("女", text(my, R.id.entrance_my_fans_count));
		assertEquals(TimeUtil.timeLongToYMD(0), text(my, R.id.entrance_my_gifts_count));
		// An expired account shows its date in red.
		assertEquals(my.getResources().getColor(R.color.red), expiryColour(my));
		assertEquals("可用", text(my, R.id.entrance_my_gold_count));

		DialogUtil.tipsDialog.findViewById(R.id.dialog_yes).performClick();
		// Recharge is started after the account is fetched, so the test waits until an intent
		// appears.
		Poll.until(() -> Shadows.shadowOf(my).peekNextStartedActivity() != null);
		Intent recharge = Shadows.shadowOf(my).getNextStartedActivity();
		assertEquals(Recharge.class.getName(), recharge.getComponent().getClassName());
		assertEquals(mobile, ((AccountInfo) recharge.getSerializableExtra("account")).getMobile());
	}

	@Test
	public void onlyANearlyExpiredAccountGetsTheWarning() {
		int id = signIn(newMobile());
		// The server takes expiry times in seconds.
		int now = (int) (System.currentTimeMillis() / 1000);
		// Five days ahead is far enough that no warning shows and the date is green.
		TestApplication.server("setExpiredForTest", id, now + 5 * 86400);
		EntranceMy my = tab(Container.ENTRANCE_MY);
		Poll.until(() -> "小王".equals(text(my, R.id.entrance_my_name)));
		assertNull(tipsTitle());
		assertEquals(my.getResources().getColor(R.color.green2), expiryColour(my));

		// 100000 seconds is about 27.8 hours ahead, close enough for the being-expired warning.
		TestApplication.server("setExpiredForTest", id, now + 100000);
		EntranceMy soon = tab(Container.ENTRANCE_MY);
		Poll.until(() -> soon.getString(R.string.being_expired).equals(tipsTitle()));
		// Seconds are multiplied by 1000 because the date formatter takes milliseconds.
		assertEquals(TimeUtil.timeLongToYMD((now + 100000) * 1000L), text(soon, R.id.entrance_my_gifts_count));
	}

	@Test
	public void anotherUsersInviteCodeIsBoundOnce() {
		int inviter = register(newMobile(), "secret1", "老王");
		int id = signIn(newMobile());
		EntranceMy my = tab(Container.ENTRANCE_MY);
		Poll.until(() -> "小王".equals(text(my, R.id.entrance_my_name)));

		// An empty code is refused by a toast, and the prompt stays open.
		Dialog prompt = enter(my, "");
		assertEquals("请输入邀请码！", ShadowToast.getTextOfLatestToast());
		assertTrue(prompt.isShowing());
		// The user's own id is refused by the server.
		enter(my, String.valueOf(id));
		Poll.until(() -> "不能填写自己的邀请码".equals(ShadowToast.getTextOfLatestToast()));
		enter(my, String.valueOf(inviter));
		// Another user's id is bound and then shown as the invite code.
		Poll.until(() -> String.valueOf(inviter).equals(text(my, R.id.entrance_my_invite_code)));
		my.findViewById(R.id.entrance_my_invite).performClick();
		// Once a code is bound, clicking again only shows a toast and opens no prompt.
		assertEquals("您已填写过邀请码，无需再填写了！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the invite prompt, types the code, confirms, and returns that dialog so callers can
	 * check whether it is still showing.
	 */
	private static Dialog enter(EntranceMy my, String code) {
		my.findViewById(R.id.entrance_my_invite).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.value)).setText(code);
		prompt.findViewById(R.id.dialog_sure).performClick();
		return prompt;
	}

	/**
	 * Colour of the expiry date text, which marks the account's expiry state.
	 */
	private static int expiryColour(EntranceMy my) {
		return ((TextView) my.findViewById(R.id.entrance_my_gifts_count)).getCurrentTextColor();
	}
}
