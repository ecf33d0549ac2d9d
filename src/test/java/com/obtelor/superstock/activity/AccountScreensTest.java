/*
 * Drives UpdateUserPass and SttingsAlipayAccount under Robolectric against the server. Before each
 * test, loggedIn registers a fresh user with password oldpass1, writes the saved login fields,
 * stores a matching AccountInfo in DbDao, and drops SMS event handlers. Each test then builds a
 * screen, fills it through submit, and checks toasts, the server's login results and the stored
 * account. The local row and the saved password are read back to show whether a change was kept.
 */
package com.obtelor.superstock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.obtelor.superstock.Accounts;
import com.obtelor.superstock.Poll;
import com.obtelor.superstock.R;
import com.obtelor.superstock.dao.DbDao;
import com.obtelor.superstock.domain.AccountInfo;
import com.obtelor.superstock.net.StockNetAccess;

import me.mivador.core.android.ActivityGlobal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** UpdateUserPass and SttingsAlipayAccount, which nothing in the app starts yet. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	private String phone;

	private String uid;

	private AccountInfo account;

	@Before
	public void loggedIn() {
		phone = Accounts.newMobile();
		// Uses a fresh number in every test, because the server keeps its users across tests.
		uid = String.valueOf(Accounts.register(phone, "oldpass1", "小王"));
		ActivityGlobal.setSpBoolean("login_status", true);
		ActivityGlobal.setSpString("user_id", uid);
		ActivityGlobal.setSpString("user_phone", phone);
		ActivityGlobal.setSpString("user_password", "oldpass1");
		account = new AccountInfo();
		account.setId(Integer.valueOf(uid));
		account.setMobile(phone);
		account.setPassword("oldpass1");
		account.setAlipay("old@alipay.com");
		// Clearing first leaves this account as the only row in the table.
		DbDao.getInstance().clear(AccountInfo.class);
		DbDao.getInstance().save(account);
		// SMSSDK is static, so handlers registered by screens in earlier tests would still receive
		// SMS events. Unregistering them leaves only this test's screen listening.
		SMSSDK.unregisterAllEventHandler();
	}

	/** Types the texts into the fields and clicks the button. */
	private static void submit(Activity activity, int button, int[] fields, String... texts) {
		// texts pairs with fields by index, so a texts array shorter than fields throws.
		for (int i = 0; i < fields.length; i++)
			((EditText) activity.findViewById(fields[i])).setText(texts[i]);
		activity.findViewById(button).performClick();
		// Idling runs what the click posted; work on other threads also needs Poll.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The order matches the columns of the cases below: old password, new password, confirmation.
	 */
	private static final int[] PASS_FIELDS = { R.id.update_old_pass, R.id.update_new_pass, R.id.update_pass_confirm };

	/**
	 * The order of the SttingsAlipayAccount form: account, holder name, phone, SMS code.
	 */
	private static final int[] ALIPAY_FIELDS = { R.id.alipay_number, R.id.alipay_name, R.id.alipay_phone, R.id.alipay_code };

	private String storedPassword() {
		return DbDao.getInstance().findAccountInfo(uid).getPassword();
	}

	/** Changes oldpass1 to newpass1 on the stand-in server, until the server's message shows. */
	private static UpdateUserPass changePassword(String message) {
		UpdateUserPass screen = Robolectric.buildActivity(UpdateUserPass.class).setup().get();
		submit(screen, R.id.update_pass_next, PASS_FIELDS, "oldpass1", "newpass1", "newpass1");
		// The change reaches the server away from the main thread, so the test polls for the toast
		// text instead of reading it after a single idle.
		Poll.until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		return screen;
	}

	@Test
	public void passwordChangeResetsOnTheServerThenSavesLocally() {
		UpdateUserPass screen = changePassword("密码修改成功");
		// Waits for finishing separately, because it can come after the toast.
		Poll.until(screen::isFinishing);

		// Both logins go straight to the server and show that the new password replaced the old
		// one there, not only on the device.
		assertTrue(StockNetAccess.login(phone, "newpass1", 0, 0).isSuccess());
		assertFalse(StockNetAccess.login(phone, "oldpass1", 0, 0).isSuccess());
		assertEquals("newpass1", ActivityGlobal.getSpString("user_password", ""));
		assertEquals("newpass1", storedPassword());
	}

	@Test
	public void passwordChangeRefusedByTheServerKeepsTheOldOne() {
		// Pointing user_phone at an unregistered number makes the server refuse the change.
		ActivityGlobal.setSpString("user_phone", Accounts.newMobile());
		UpdateUserPass screen = changePassword("该手机号码未注册");

		assertFalse(screen.isFinishing());
		assertEquals("oldpass1", ActivityGlobal.getSpString("user_password", ""));
		assertEquals("oldpass1", storedPassword());
	}

	@Test
	public void passwordChangeRefusesBadInput() {
		UpdateUserPass screen = Robolectric.buildActivity(UpdateUserPass.class).setup().get();
		// Each row holds old, new and confirmation and is paired by index with the toast it must
		// raise. The rows are: empty old, empty new, five characters, mismatched confirmation,
		// wrong old password, and new equal to old.
		String[][] cases = { { "", "newpass1", "newpass1" }, { "oldpass1", "", "newpass1" },
				{ "oldpass1", "12345", "12345" }, { "oldpass1", "newpass1", "newpass2" },
				{ "wrongpass", "newpass1", "newpass1" }, { "oldpass1", "oldpass1", "oldpass1" } };
		String[] toasts = { "旧密码不能为空!", "密码不能为空!", "密码长度不能少于六位!", "输入密码不一致", "旧密码输入错误!",
				"新密码与旧密码不能相同!" };
		for (int i = 0; i < cases.length; i++) {
			submit(screen, R.id.update_pass_next, PASS_FIELDS, cases[i]);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(screen.isFinishing());
		assertEquals("oldpass1", storedPassword());
	}

	private SttingsAlipayAccount openAlipay() {
		// The account travels as the "user" extra, and the prefilled fields the next test checks
		// come from it.
		return Robolectric.buildActivity(SttingsAlipayAccount.class, new Intent().putExtra("user", account)).setup().get();
	}

	@Test
	public void alipayAccountIsStoredAfterTheSmsCode() {
		SttingsAlipayAccount screen = openAlipay();
		assertEquals("old@alipay.com", ((EditText) screen.findViewById(R.id.alipay_number)).getText().toString());
		assertEquals(phone, ((EditText) screen.findViewById(R.id.alipay_phone)).getText().toString());

		TextView getCode = (TextView) screen.findViewById(R.id.alipay_get_code);
		getCode.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("验证码已经发送", ShadowToast.getTextOfLatestToast());
		String code = SMSSDK.lastCode(phone);
		assertNotNull(code);
		// The countdown disables the button on its own timer, so the test polls until it is off.
		Poll.until(() -> !getCode.isEnabled());
		assertEquals("29秒后重新获取", getCode.getText().toString());

		// The code from SMSSDK goes into the fourth field. isFinishing is checked right after one
		// idle, so the save runs on the main thread within the click.
		submit(screen, R.id.top_right_view, ALIPAY_FIELDS, "new@alipay.com", "张三", phone, code);
		assertTrue(screen.isFinishing());
		AccountInfo stored = DbDao.getInstance().findAccountInfo(uid);
		assertEquals("new@alipay.com", stored.getAlipay());
		assertEquals("张三", stored.getAlipay_name());
		// An unchanged password shows that the save rewrote only the alipay fields of the stored
		// account.
		assertEquals("oldpass1", stored.getPassword());
	}

	@Test
	public void alipayFormRefusesBadInput() {
		SttingsAlipayAccount screen = openAlipay();
		// The columns are account, name, phone and code. An empty name raises the same toast as an
		// empty account.
		String[][] cases = { { "", "张三", phone, "1234" }, { "a@b.c", "", phone, "1234" }, { "a@b.c", "张三", "", "1234" },
				{ "a@b.c", "张三", "12345", "1234" }, { "a@b.c", "张三", phone, "" } };
		String[] toasts = { "账号不能为空!", "账号不能为空!", "请输入手机号码", "手机号码输入错误", "请输入验证码!" };
		for (int i = 0; i < cases.length; i++) {
			submit(screen, R.id.top_right_view, ALIPAY_FIELDS, cases[i]);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// Asking for a code with a malformed phone is refused with the same phone toast.
		submit(screen, R.id.alipay_get_code, new int[] { R.id.alipay_phone }, "12345");
		assertEquals("手机号码输入错误", ShadowToast.getTextOfLatestToast());
		// Requests a real code first, so that the wrong code 0000 below is rejected as a mismatch
		// rather than for a missing request.
		submit(screen, R.id.alipay_get_code, new int[] { R.id.alipay_phone }, phone);
		submit(screen, R.id.top_right_view, ALIPAY_FIELDS, "a@b.c", "张三", phone, "0000");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		assertFalse(screen.isFinishing());
		assertEquals("old@alipay.com", DbDao.getInstance().findAccountInfo(uid).getAlipay());
	}
}
