/*
 * Drives the Feedback screen: a signed-in user's text is submitted and must reach the server.
 * Empty or short text is refused by toasts, and a logged-out user with valid text is sent to
 * Login. The server's stored feedback is read back by user id.
 */
package com.obtelor.superstock.activity;

import static com.obtelor.superstock.Accounts.*;
import static org.junit.Assert.*;

import com.obtelor.superstock.Poll;
import com.obtelor.superstock.R;
import com.obtelor.superstock.TestApplication;
import com.obtelor.superstock.utils.DialogUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	private static final String TEXT = "推荐记录能不能按收益排序一下呢？谢谢";

	@Test
	public void feedbackIsStoredOnTheServer() {
		// signIn returns the new user's id, which is later used to query the server's stored
		// feedback.
		int id = signIn(newMobile());
		Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
		type(feedback, R.id.feed_back_contents, TEXT);
		feedback.findViewById(R.id.feed_back_sub).performClick();
		// Submission is asynchronous, and the screen finishes once the server has accepted the
		// text.
		Poll.until(feedback::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(TEXT), TestApplication.server("feedbackOf", id));
	}

	@Test
	public void shortTextIsRefusedAndALoggedOutUserIsAskedToLogIn() {
		Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
		feedback.findViewById(R.id.feed_back_sub).performClick();
		assertEquals("您的意见还没输入呢!!!", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feed_back_contents, "太少了");
		feedback.findViewById(R.id.feed_back_sub).performClick();
		assertEquals("意见不得少于14个字哦!!!", ShadowToast.getTextOfLatestToast());
		// Length checks run before the login check, so no login dialog has appeared yet.
		assertNull(tipsTitle());

		type(feedback, R.id.feed_back_contents, TEXT);
		feedback.findViewById(R.id.feed_back_sub).performClick();
		assertEquals(feedback.getString(R.string.login_tips), tipsTitle());
		// Confirming the login prompt opens Login, while the feedback screen stays open so the
		// text is kept.
		DialogUtil.tipsDialog.findViewById(R.id.dialog_yes).performClick();
		assertEquals(Login.class.getName(), Shadows.shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
		assertFalse(feedback.isFinishing());
	}
}
