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

import com.obtelor.superstock.Poll;
import com.obtelor.superstock.R;
import com.obtelor.superstock.TestApi;
import com.obtelor.superstock.dao.DbDao;
import com.obtelor.superstock.domain.AccountInfo;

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

	private static final String PHONE = "13800000007";

	private AccountInfo account;

	@Before
	public void loggedIn() {
		ActivityGlobal.setSpBoolean("login_status", true);
		ActivityGlobal.setSpString("user_id", "7");
		ActivityGlobal.setSpString("user_phone", PHONE);
		ActivityGlobal.setSpString("user_password", "oldpass1");
		account = new AccountInfo();
		account.setId(7);
		account.setMobile(PHONE);
		account.setPassword("oldpass1");
		account.setAlipay("old@alipay.com");
		DbDao.getInstance().clear(AccountInfo.class);
		DbDao.getInstance().save(account);
		SMSSDK.unregisterAllEventHandler();
	}

	/** Types the texts into the fields and clicks the button. */
	private static void submit(Activity activity, int button, int[] fields, String... texts) {
		for (int i = 0; i < fields.length; i++)
			((EditText) activity.findViewById(fields[i])).setText(texts[i]);
		activity.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static final int[] PASS_FIELDS = { R.id.update_old_pass, R.id.update_new_pass, R.id.update_pass_confirm };

	private static final int[] ALIPAY_FIELDS = { R.id.alipay_number, R.id.alipay_name, R.id.alipay_phone, R.id.alipay_code };

	private static String storedPassword() {
		return DbDao.getInstance().findAccountInfo("7").getPassword();
	}

	/** Changes oldpass1 to newpass1 against an API that answers the JSON, until its message shows. */
	private static UpdateUserPass changePassword(String answer, String message) throws Exception {
		TestApi.start();
		TestApi.answer(answer);
		UpdateUserPass screen = Robolectric.buildActivity(UpdateUserPass.class).setup().get();
		submit(screen, R.id.update_pass_next, PASS_FIELDS, "oldpass1", "newpass1", "newpass1");
		Poll.until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		return screen;
	}

	@Test
	public void passwordChangeResetsOnTheServerThenSavesLocally() throws Exception {
		UpdateUserPass screen = changePassword("{\"status\":true,\"code\":0,\"message\":\"修改成功\"}", "修改成功");
		Poll.until(screen::isFinishing);

		assertEquals("RESET_PASSWORD", TestApi.lastRequest().get("method"));
		assertEquals(PHONE, TestApi.lastRequest().get("mobile"));
		assertEquals("newpass1", TestApi.lastRequest().get("password"));
		assertEquals("newpass1", ActivityGlobal.getSpString("user_password", ""));
		assertEquals("newpass1", storedPassword());
	}

	@Test
	public void passwordChangeRefusedByTheServerKeepsTheOldOne() throws Exception {
		UpdateUserPass screen = changePassword("{\"status\":false,\"code\":1,\"message\":\"用户不存在\"}", "用户不存在");

		assertFalse(screen.isFinishing());
		assertEquals("oldpass1", ActivityGlobal.getSpString("user_password", ""));
		assertEquals("oldpass1", storedPassword());
	}

	@Test
	public void passwordChangeRefusesBadInput() {
		UpdateUserPass screen = Robolectric.buildActivity(UpdateUserPass.class).setup().get();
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
		return Robolectric.buildActivity(SttingsAlipayAccount.class, new Intent().putExtra("user", account)).setup().get();
	}

	@Test
	public void alipayAccountIsStoredAfterTheSmsCode() {
		SttingsAlipayAccount screen = openAlipay();
		assertEquals("old@alipay.com", ((EditText) screen.findViewById(R.id.alipay_number)).getText().toString());
		assertEquals(PHONE, ((EditText) screen.findViewById(R.id.alipay_phone)).getText().toString());

		TextView getCode = (TextView) screen.findViewById(R.id.alipay_get_code);
		getCode.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("验证码已经发送", ShadowToast.getTextOfLatestToast());
		String code = SMSSDK.lastCode(PHONE);
		assertNotNull(code);
		Poll.until(() -> !getCode.isEnabled());
		assertEquals("29秒后重新获取", getCode.getText().toString());

		submit(screen, R.id.top_right_view, ALIPAY_FIELDS, "new@alipay.com", "张三", PHONE, code);
		assertTrue(screen.isFinishing());
		AccountInfo stored = DbDao.getInstance().findAccountInfo("7");
		assertEquals("new@alipay.com", stored.getAlipay());
		assertEquals("张三", stored.getAlipay_name());
		assertEquals("oldpass1", stored.getPassword());
	}

	@Test
	public void alipayFormRefusesBadInput() {
		SttingsAlipayAccount screen = openAlipay();
		String[][] cases = { { "", "张三", PHONE, "1234" }, { "a@b.c", "", PHONE, "1234" }, { "a@b.c", "张三", "", "1234" },
				{ "a@b.c", "张三", "12345", "1234" }, { "a@b.c", "张三", PHONE, "" } };
		String[] toasts = { "账号不能为空!", "账号不能为空!", "请输入手机号码", "手机号码输入错误", "请输入验证码!" };
		for (int i = 0; i < cases.length; i++) {
			submit(screen, R.id.top_right_view, ALIPAY_FIELDS, cases[i]);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		submit(screen, R.id.alipay_get_code, new int[] { R.id.alipay_phone }, "12345");
		assertEquals("手机号码输入错误", ShadowToast.getTextOfLatestToast());
		submit(screen, R.id.alipay_get_code, new int[] { R.id.alipay_phone }, PHONE);
		submit(screen, R.id.top_right_view, ALIPAY_FIELDS, "a@b.c", "张三", PHONE, "0000");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		assertFalse(screen.isFinishing());
		assertEquals("old@alipay.com", DbDao.getInstance().findAccountInfo("7").getAlipay());
	}
}
