/*
 * Covers recharging through the account helpers, waiting with Poll for replies that arrive later.
 * A freshly signed-in number gets the already-expired tip on MainActivity, and confirming that tip
 * starts Recharge. The grid of rules fills asynchronously, so each test polls until three rules
 * arrive before clicking. Ordering with no rule chosen only toasts, choosing a rule marks it alone
 * and shows its description, and the order then ends in the pay-fail toast; with no account the
 * order is refused.
 */
package com.obtelor.superstock.activity;

import static com.obtelor.superstock.Accounts.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.obtelor.superstock.Poll;
import com.obtelor.superstock.R;
import com.obtelor.superstock.domain.GoldExchangeRulesItem;
import com.obtelor.superstock.utils.DialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	@Test
	public void theChosenRuleIsOrderedAndTheUnpaidPaymentFails() {
		String mobile = newMobile();
		signIn(mobile);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity raises the tips dialog with the already-expired title for this account.
		// Confirming it starts Recharge, and that start is polled because it happens later.
		Poll.until(() -> main.getString(R.string.already_expired).equals(tipsTitle()));
		DialogUtil.tipsDialog.findViewById(R.id.dialog_yes).performClick();
		Poll.until(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
		Recharge recharge = Robolectric.buildActivity(Recharge.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("充值账号：" + mobile, text(recharge, R.id.recharge_my_gold));
		GridView grid = (GridView) recharge.findViewById(R.id.recharge_gold_grid);
		ListAdapter rules = grid.getAdapter();
		Poll.until(() -> rules.getCount() == 3);

		// Ordering before any rule is chosen only shows a toast.
		recharge.findViewById(R.id.recharge_gold_recharge).performClick();
		assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
		// getView with a null convertView builds a fresh row bound to rule 0, so clicks on it act
		// on the adapter's items.
		View first = rules.getView(0, null, grid);
		assertEquals("30元", text(first, R.id.recharge_gold));
		first.findViewById(R.id.recharge_gold).performClick();
		// Choosing rule 1 unmarks rule 0, so only one rule is chosen at a time, and the tips text
		// follows the chosen rule.
		rules.getView(1, null, grid).findViewById(R.id.recharge_gold).performClick();
		assertFalse(((GoldExchangeRulesItem) rules.getItem(0)).isClick());
		assertTrue(((GoldExchangeRulesItem) rules.getItem(1)).isClick());
		assertEquals("三个月会员", text(recharge, R.id.recharge_gold_tips));

		recharge.findViewById(R.id.recharge_gold_recharge).performClick();
		// The order for the chosen rule does not end in a payment, so the pay-fail toast shows and
		// the screen stays open.
		Poll.until(() -> recharge.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(recharge.isFinishing());
	}

	@Test
	public void noOrderWithoutAnAccount() {
		Recharge recharge = Robolectric.buildActivity(Recharge.class).setup().get();
		GridView grid = (GridView) recharge.findViewById(R.id.recharge_gold_grid);
		Poll.until(() -> grid.getAdapter().getCount() == 3);
		// With no account signed in, choosing rule 2 and ordering brings the user-not-found toast.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.recharge_gold).performClick();
		recharge.findViewById(R.id.recharge_gold_recharge).performClick();
		Poll.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
