/*
 * Walks the three sign-up screens Registration, RegistrationPass and RegistrationInfo. Each one
 * starts the next for a result, and the RegistrationKey extra carries the mobile and password
 * forward. The chain test feeds the results back up by hand with receiveResult, since separately
 * built activities get none, and then logs in through StockNetAccess to check what was stored. The
 * other tests check each screen's validation toasts and the server's refusal of a number that is
 * already registered.
 */
package com.obtelor.superstock.activity;

import static com.obtelor.superstock.Accounts.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import com.obtelor.superstock.Poll;
import com.obtelor.superstock.R;
import com.obtelor.superstock.domain.Enum.ToWebCat;
import com.obtelor.superstock.domain.RegistrationKey;
import com.obtelor.superstock.domain.StockUser;
import com.obtelor.superstock.net.StockNetAccess;
import com.obtelor.superstock.utils.DialogUtil;
import com.obtelor.superstock.widget.CookiesURLSpan;

import cn.smssdk.SMSSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Before
	public void forgetEarlierTestsScreens() {
		// SMSSDK keeps the handlers that screens from earlier tests registered; removing them
		// stops a code event from reaching a screen outside this test.
		SMSSDK.unregisterAllEventHandler();
	}

	@Test
	public void registrationChainCreatesAnAccountThatLogsIn() {
		String mobile = newMobile();
		Registration reg = Robolectric.buildActivity(Registration.class).setup().get();
		// The arguments are the mobile, then the ids of the number field, the get-code button, the
		// code field and the next button. Afterwards RegistrationPass is expected to be started
		// for a result.
		verifyBySms(reg, mobile, R.id.reg_mobile_number, R.id.reg_get_code, R.id.reg_code, R.id.reg_next);
		IntentForResult toPass = Shadows.shadowOf(reg).getNextStartedActivityForResult();

		RegistrationPass pass = Robolectric.buildActivity(RegistrationPass.class, toPass.intent).setup().get();
		type(pass, R.id.reg_pass, "secret1");
		type(pass, R.id.reg_pass_confirm, "secret1");
		pass.findViewById(R.id.reg_pass_next).performClick();
		IntentForResult toInfo = Shadows.shadowOf(pass).getNextStartedActivityForResult();

		RegistrationInfo info = Robolectric.buildActivity(RegistrationInfo.class, toInfo.intent).setup().get();
		Spanned pact = (Spanned) ((TextView) info.findViewById(R.id.reg_pact)).getText();
		// The agreement link is the first CookiesURLSpan in the pact text, and its range must
		// cover exactly the bracketed agreement title.
		CookiesURLSpan span = pact.getSpans(0, pact.length(), CookiesURLSpan.class)[0];
		assertEquals("《用户协议》", pact.subSequence(pact.getSpanStart(span), pact.getSpanEnd(span)).toString());
		info.findViewById(R.id.reg_pact).performClick();
		// Clicking the pact opens the web page for the user_agreement category.
		assertEquals(ToWebCat.user_agreement, Shadows.shadowOf(info).getNextStartedActivity().getSerializableExtra("cat"));
		type(info, R.id.reg_nickname, "新股民");
		info.findViewById(R.id.gender_male_view).performClick();
		info.findViewById(R.id.reg_info_submit).performClick();
		// Submitting sends the registration, and the poll waits for the success tips dialog.
		Poll.until(() -> info.getString(R.string.regist_success_tips).equals(tipsTitle()));
		DialogUtil.tipsDialog.findViewById(R.id.dialog_yes).performClick();

		// Results travel back up the chain. RegistrationInfo's 665 is passed to RegistrationPass,
		// which then sets 664, and that is passed to Registration; after this all three screens
		// are finishing.
		assertEquals(665, Shadows.shadowOf(info).getResultCode());
		Shadows.shadowOf(pass).receiveResult(toInfo.intent, 665, Shadows.shadowOf(info).getResultIntent());
		assertEquals(664, Shadows.shadowOf(pass).getResultCode());
		Shadows.shadowOf(reg).receiveResult(toPass.intent, 664, null);
		assertTrue(info.isFinishing() && pass.isFinishing() && reg.isFinishing());
		// A login with the new credentials shows that the account exists with the chosen nickname
		// and expired 0.
		StockUser user = StockNetAccess.login(mobile, "secret1", 0, 0).getData();
		assertEquals("新股民", user.getName());
		assertEquals(0, user.getExpired());
	}

	@Test
	public void phoneAndCodeAreChecked() {
		Registration reg = Robolectric.buildActivity(Registration.class).setup().get();
		// Each row is mobile, code and expected toast. Both an empty number and a too-short number
		// are refused at the get-code button.
		refuses(reg, R.id.reg_mobile_number, R.id.reg_code, R.id.reg_get_code, new String[] { "", "", "请输入手机号码" },
				new String[] { "2380000", "", "手机号码输入错误" });
		// A valid number with no code is refused at next.
		refuses(reg, R.id.reg_mobile_number, R.id.reg_code, R.id.reg_next, new String[] { newMobile(), "", "请输入验证码" });
		String mobile = newMobile();
		type(reg, R.id.reg_mobile_number, mobile);
		reg.findViewById(R.id.reg_get_code).performClick();
		// Types whichever of 1000 and 1001 differs from the code SMSSDK last issued for the
		// number, so the code entered is always wrong.
		type(reg, R.id.reg_code, SMSSDK.lastCode(mobile).equals("1000") ? "1001" : "1000");
		reg.findViewById(R.id.reg_next).performClick();
		// The verification answer comes through the main looper, so the looper is idled before the
		// toast is read.
		ShadowLooper.idleMainLooper();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void passwordsNicknameAndGenderAreChecked() {
		// A RegistrationKey holding only the mobile is enough to build both later screens
		// directly.
		Intent key = new Intent().putExtra("regKey", new RegistrationKey(newMobile()));
		RegistrationPass pass = Robolectric.buildActivity(RegistrationPass.class, key).setup().get();
		// The rows are an empty password, five characters (under six), and a mismatched
		// confirmation.
		refuses(pass, R.id.reg_pass, R.id.reg_pass_confirm, R.id.reg_pass_next, new String[] { "", "secret1", "密码不能为空！" },
				new String[] { "12345", "12345", "密码长度不能少于6位！" }, new String[] { "secret1", "secret2", "密码不一致！" });
		assertNull(Shadows.shadowOf(pass).getNextStartedActivity());

		RegistrationInfo info = Robolectric.buildActivity(RegistrationInfo.class, key).setup().get();
		// Submitting first with nothing typed, then with a nickname but no gender, hits each check
		// in turn.
		info.findViewById(R.id.reg_info_submit).performClick();
		assertEquals("昵称不能为空!", ShadowToast.getTextOfLatestToast());
		type(info, R.id.reg_nickname, "新股民");
		info.findViewById(R.id.reg_info_submit).performClick();
		assertEquals("请选择性别!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMobileRegisteredTwiceGetsTheServersMessage() {
		String mobile = newMobile();
		// Once the number has gone through register, a second attempt with a new password and
		// nickname reaches the server and gets the already-registered toast.
		register(mobile, "secret1", "先来的");
		RegistrationKey key = new RegistrationKey(mobile);
		key.setPass("secret2");
		RegistrationInfo info = Robolectric.buildActivity(RegistrationInfo.class,
				new Intent().putExtra("regKey", key)).setup().get();
		type(info, R.id.reg_nickname, "后来的");
		info.findViewById(R.id.gender_female_view).performClick();
		info.findViewById(R.id.reg_info_submit).performClick();
		Poll.until(() -> "该手机号码已注册".equals(ShadowToast.getTextOfLatestToast()));
		// The refused screen sets no result, so the code stays 0.
		assertEquals(0, Shadows.shadowOf(info).getResultCode());
	}
}
