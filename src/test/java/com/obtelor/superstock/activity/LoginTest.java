/*
 * Login tests. A successful login must finish with result 743 and store the user id, IM token,
 * profile fields and a local account row. Bad input is refused locally before the server is asked.
 * MainActivity also logs in again at start from the stored password.
 */
package com.obtelor.superstock.activity;

import static com.obtelor.superstock.Accounts.*;
import static org.junit.Assert.*;

import com.obtelor.superstock.Poll;
import com.obtelor.superstock.Application;
import com.obtelor.superstock.R;
import com.obtelor.superstock.dao.DbDao;
import com.obtelor.superstock.domain.AccountInfo;
import com.obtelor.superstock.utils.DialogUtil;
import com.obtelor.superstock.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginStoresTheUserAndItsLocalAccount() {
		String mobile = newMobile();
		int id = register(mobile, "secret1", "小王");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.login_name, mobile);
		type(login, R.id.login_pass, "secret1");
		login.findViewById(R.id.user_login).performClick();
		Poll.until(login::isFinishing);

		// The finished login must set result code 743.
		assertEquals(743, Shadows.shadowOf(login).getResultCode());
		assertTrue(UserUtils.loginStatus());
		assertEquals(String.valueOf(id), UserUtils.loginUserId());
		// The IM token stored at login is "jabber" followed by the user id.
		assertEquals("jabber" + id, UserUtils.token());
		assertEquals("Woman", Application.getSpString("user_sex", null));
		AccountInfo row = DbDao.getInstance().findAccountInfo(String.valueOf(id));
		assertEquals(mobile, row.getMobile());
		assertEquals("secret1", row.getPassword());
		assertEquals("小王", row.getName());
	}

	@Test
	public void loginRefusesBadInputAndShowsTheServersMessage() {
		String mobile = newMobile();
		register(mobile, "secret1", "小王");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Each triple is phone, password and the toast expected, checked before any server call.
		refuses(login, R.id.login_name, R.id.login_pass, R.id.user_login, new String[] { "", "secret1", "请输入手机号码" },
				new String[] { "1380000", "secret1", "手机号码输入错误" }, new String[] { mobile, "", "请输密码" },
				new String[] { mobile, "12345", "密码不得少于6位" });
		// The phone field still holds the valid mobile from the last triple; a valid-length wrong
		// password lets the request reach the server, which refuses it.
		type(login, R.id.login_pass, "wrong12");
		login.findViewById(R.id.user_login).performClick();
		Poll.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(UserUtils.loginStatus());
	}

	@Test
	public void mainLogsInWithTheStoredPasswordAndShowsTheExpiredDialog() {
		signIn(newMobile());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A freshly signed-in account is expired, so MainActivity's automatic login shows the
		// expired dialog.
		Poll.until(() -> main.getString(R.string.already_expired).equals(tipsTitle()));
		// Declining the expiry dialog opens Invite, and the user stays logged in.
		DialogUtil.tipsDialog.findViewById(R.id.dialog_no).performClick();
		assertEquals(Invite.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(UserUtils.loginStatus());

		// With the stored password changed, the next MainActivity's automatic login fails, logs
		// the user out and shows no dialog.
		Application.setSpString("user_password", "changed");
		Robolectric.buildActivity(MainActivity.class).setup();
		Poll.until(() -> !UserUtils.loginStatus());
		assertNull(tipsTitle());
	}
}
