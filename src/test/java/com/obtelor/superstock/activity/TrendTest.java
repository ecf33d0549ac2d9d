/*
 * Reads the trend tab through the tab helper and checks both the record list and the behaviour
 * that depends on login. The list sits inside a PullToRefreshListView whose adapter may be wrapped
 * for headers, so the test unwraps it, polls until four records load and builds rows with getView.
 * The second test goes from logged out to signed in, checking the tips dialog, the header text and
 * where the top-right button leads. Last, it shows that confirming one tips dialog can open
 * another from its callback.
 */
package com.obtelor.superstock.activity;

import static com.obtelor.superstock.Accounts.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtelor.superstock.Poll;
import com.obtelor.superstock.R;
import com.obtelor.superstock.utils.DialogUtil;

import me.mivador.core.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TrendTest {

	@Test
	public void trendListsTheRecordsWithGainOrLossAndHoldingDays() {
		EntranceTrend trend = tab(Container.ENTRANCE_TREND);
		assertEquals(trend.getString(R.string.idx_tips_content), text(trend, R.id.idx_tips));
		ListView list = ((PullToRefreshListView) trend.findViewById(R.id.trend_list)).getRefreshableView();
		ListAdapter wrapped = list.getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added.
		// Unwrapping makes the row positions below index records, not the header.
		ListAdapter rows = wrapped instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) wrapped).getWrappedAdapter() : wrapped;
		Poll.until(() -> rows.getCount() == 4);

		View holding = rows.getView(0, null, list);
		// The expected title is the record time formatted by TimeUtil rather than a fixed string,
		// so it matches in any time zone.
		assertEquals(TimeUtil.timeLongToString(1718064000000L), text(holding, R.id.title));
		assertEquals("持仓中", text(holding, R.id.status));
		// The separators between stock code and price are no-break spaces.
		assertEquals("推荐股票：600036\u00a0\u00a0\u00a0购入价格：35.2元", text(holding, R.id.content));

		View gain = rows.getView(2, null, list);
		assertEquals("已完成", text(gain, R.id.status));
		String content = text(gain, R.id.content);
		// Content is matched by fragments. A gain record shows its holding days, sale price and
		// percent gain, followed by one line per capital scaled by that percent, e.g. 30000 x
		// 10.00% = 3000.00.
		assertTrue(content, content.contains("，持仓8天\n卖出价格：46.75元[ 赢利：10.00% ]"));
		assertTrue(content, content.contains("资本10000：10000 x 10.00% = 1000.00\n资本30000：30000 x 10.00% = 3000.00"));
		assertTrue(content, content.endsWith("资本100000：100000 x 10.00% = 10000.00"));
		content = text(rows.getView(3, null, list), R.id.content);
		// The losing record at index 3 shows its loss as a negative percent.
		assertTrue(content, content.endsWith("，持仓5天\n卖出价格：9.31元[ 损失：-5.00% ]"));
	}

	@Test
	public void tipsAndInviteButtonFollowTheLoginState() {
		EntranceTrend trend = tab(Container.ENTRANCE_TREND);
		// Opening the tab while logged out raises the login tips dialog.
		assertEquals(trend.getString(R.string.login_tips), tipsTitle());
		DialogUtil.tipsDialog.findViewById(R.id.dialog_no).performClick();
		// After dismissing with no, the invite button only raises the dialog again and starts
		// nothing.
		trend.findViewById(R.id.top_right_view).performClick();
		assertEquals(trend.getString(R.string.login_tips), tipsTitle());
		assertNull(Shadows.shadowOf(trend).getNextStartedActivity());

		signIn(newMobile());
		// The dialog left from the logged-out tab is dismissed, so the logged-in tab can be shown
		// to raise none.
		DialogUtil.tipsDialog.dismiss();
		EntranceTrend logged = tab(Container.ENTRANCE_TREND);
		assertEquals(logged.getString(R.string.idx_tips_content_logined), text(logged, R.id.idx_tips));
		assertNull(tipsTitle());
		logged.findViewById(R.id.top_right_view).performClick();
		assertEquals(Invite.class.getName(), Shadows.shadowOf(logged).getNextStartedActivity().getComponent().getClassName());

		// The yes callback opens a second dialog, and DialogUtil.tipsDialog then refers to the new
		// one. That is why the first is kept in a local before the click.
		DialogUtil.tipsDialog(logged, R.string.login_tips, R.string.yj_sure,
				yes -> DialogUtil.tipsDialog(logged, R.string.app_name, R.string.yj_sure, ok -> {}));
		Dialog first = DialogUtil.tipsDialog;
		first.findViewById(R.id.dialog_yes).performClick();
		// Confirming hides the first dialog while the one opened from its callback is showing.
		assertFalse(first.isShowing());
		assertTrue(DialogUtil.tipsDialog.isShowing());
	}
}
