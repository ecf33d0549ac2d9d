/*
 * Covers password reset. A registered mobile is verified by SMS, and the reset screen takes the
 * phone from the verify screen's intent and submits the new password. Its result is then fed back
 * so the verify screen also closes. Refused inputs and an unregistered mobile keep the reset
 * screen open.
 */
package com.obtelor.superstock.activity;

import static com.obtelor.superstock.Accounts.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.obtelor.superstock.Poll;
import com.obtelor.superstock.R;
import com.obtelor.superstock.net.StockNetAccess;

import cn.smssdk.SMSSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	@Test
	public void theNewPasswordLogsInAndTheOldOneNoLonger() {
		// Clears SMS event handlers registered by earlier tests before verifyBySms drives this
		// verification.
		SMSSDK.unregisterAllEventHandler();
		String mobile = newMobile();
		register(mobile, "secret1", "小王");
		ForgotPasswordVerifyPhone verify = Robolectric.buildActivity(ForgotPasswordVerifyPhone.class).setup().get();
		verifyBySms(verify, mobile, R.id.verify_phone_number, R.id.verify_phone_get_code, R.id.verify_phone_code,
				R.id.verify_phone_submit);
		// The verify screen starts the reset screen for a result, and that intent carries the
		// verified phone number.
		IntentForResult toReset = Shadows.shadowOf(verify).getNextStartedActivityForResult();
		assertEquals(mobile, toReset.intent.getStringExtra("phone"));

		ForgotPassword reset = Robolectric.buildActivity(ForgotPassword.class, toReset.intent).setup().get();
		type(reset, R.id.forgot_password_new_pass, "secret2");
		type(reset, R.id.forgot_password_pass_confirm, "secret2");
		reset.findViewById(R.id.forgot_password_submit).performClick();
		Poll.until(reset::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// Passes the reset screen's result code back to the verify screen, which must then finish
		// as well.
		Shadows.shadowOf(verify).receiveResult(toReset.intent, Shadows.shadowOf(reset).getResultCode(), null);
		assertTrue(verify.isFinishing());

		// Checks the server directly: only the new password logs in now.
		assertTrue(StockNetAccess.login(mobile, "secret2", 0, 0).isSuccess());
		assertEquals("密码错误", StockNetAccess.login(mobile, "secret1", 0, 0).getMessage());
	}

	@Test
	public void refusedPasswordsAndAnUnknownMobile() {
		ForgotPassword reset = Robolectric.buildActivity(ForgotPassword.class,
				new Intent().putExtra("phone", newMobile())).setup().get();
		// Each triple is new password, confirmation and the toast expected when both are typed and
		// submitted.
		refuses(reset, R.id.forgot_password_new_pass, R.id.forgot_password_pass_confirm, R.id.forgot_password_submit,
				new String[] { "", "secret1", "密码不能为空!" }, new String[] { "12345", "12345", "密码长度不能少于六位!" },
				new String[] { "secret1", "secret2", "输入密码不一致" });
		// Only the confirmation is retyped, because the new-password field still holds "secret1"
		// from the last triple. The passwords now match, so the request reaches the server.
		type(reset, R.id.forgot_password_pass_confirm, "secret1");
		reset.findViewById(R.id.forgot_password_submit).performClick();
		// The server reports the random mobile as unregistered, and that answer arrives
		// asynchronously.
		Poll.until(() -> "该手机号码未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reset.isFinishing());
	}
}
