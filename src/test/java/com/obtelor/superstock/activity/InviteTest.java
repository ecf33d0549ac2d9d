/*
 * Checks the invite screen: a signed-in user sees their own id as the invite code and can share it
 * through a chooser, while a logged-out user gets a toast and no intent.
 */
package com.obtelor.superstock.activity;

import static com.obtelor.superstock.Accounts.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.obtelor.superstock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	@Test
	public void inviteShowsTheUsersOwnCodeAndSharesIt() {
		int id = signIn(newMobile());
		Invite invite = Robolectric.buildActivity(Invite.class).setup().get();
		// The invite code is the user's id.
		assertEquals("我的邀请码：" + id, text(invite, R.id.invite_code));
		invite.findViewById(R.id.btn_invite).performClick();

		Intent chooser = Shadows.shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, and the send intent's text is the share template
		// filled with the id.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(invite.getString(R.string.invite_share_tips, String.valueOf(id)), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void loggedOutThereIsNoCodeToShare() {
		Invite invite = Robolectric.buildActivity(Invite.class).setup().get();
		// Logged out, the code view stays empty and clicking share starts nothing.
		assertEquals("", text(invite, R.id.invite_code));
		invite.findViewById(R.id.btn_invite).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(invite).getNextStartedActivity());
	}
}
