/*
 * Robolectric tests for the mail tab. They feed incoming IM messages through ImTestSupport and
 * start EntranceMail from its Container intent. The rendered conversation rows are read back as
 * one compact name|text string, and Poll.until waits on that string because the list fills after
 * start. Row clicks, the top-right button and the long-press menu are checked through the Chat
 * intents they start and through the new row order.
 */
package com.obtelor.superstock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtelor.superstock.Poll;
import com.obtelor.superstock.ImTestSupport;
import com.obtelor.superstock.R;
import com.obtelor.superstock.adapter.EntranceMailAdapter;
import com.obtelor.superstock.utils.DialogUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class EntranceMailTest {

	/**
	 * Copies the tab's Container intent and retargets it at the tab's activity class, so the
	 * screen gets the same extras as from the container while the shared intent object stays
	 * unchanged.
	 */
	private static EntranceMail startMail(MainActivity main) {
		Container tab = Container.ENTRANCE_MAIL;
		return ImTestSupport.start(EntranceMail.class, new Intent(tab.getIntent()).setClass(main, tab.getActivity()));
	}

	/**
	 * The pull-to-refresh widget wraps the real ListView, and all child indexes and positions used
	 * here refer to that inner list.
	 */
	private static ListView list(EntranceMail mail) {
		return ((PullToRefreshListView) mail.findViewById(R.id.mail_list)).getRefreshableView();
	}

	/** name|last text of each conversation row (between the pull-to-refresh header and footer). */
	private static String rows(EntranceMail mail) {
		ListView list = list(mail);
		StringBuilder rows = new StringBuilder();
		// Reads rows from 1 to adapter count minus 2, and only those already laid out as children.
		// With one conversation the adapter count is 3, so only i=1 is read and the result is
		// "小王|你好;".
		for (int i = 1; i <= list.getAdapter().getCount() - 2 && i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.append(((TextView) row.findViewById(R.id.entrance_mail_list_item_name)).getText()).append('|')
					.append(((TextView) row.findViewById(R.id.entrance_mail_list_item_comment)).getText()).append(';');
		}
		return rows.toString();
	}

	@Test
	public void listsConversationsAndOpensChat() {
		MainActivity main = ImTestSupport.loggedInMain();
		ImTestSupport.receive("jabber7", "小王", "你好");
		EntranceMail mail = startMail(main);
		// Waits because the conversation list fills asynchronously after the activity starts.
		Poll.until(() -> rows(mail).equals("小王|你好;"));
		View row = list(mail).getChildAt(1);
		TextView badge = (TextView) row.findViewById(R.id.entrance_mail_list_item_comment_count);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertFalse(((TextView) row.findViewById(R.id.entrance_mail_list_item_comment_time)).getText().toString().isEmpty());

		// Position 1 is the first conversation, because position 0 is the header.
		list(mail).performItemClick(row, 1, 0);
		Intent chat = Shadows.shadowOf(mail).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals("jabber7", chat.getStringExtra("username"));

		ImTestSupport.receive("jabber8", null, "在吗");
		// With a null sender name the row shows "8" for jabber8, and the newest conversation is
		// listed first.
		Poll.until(() -> rows(mail).equals("8|在吗;小王|你好;"));

		mail.findViewById(R.id.top_right_view).performClick();
		chat = Shadows.shadowOf(mail).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals("客服服务", chat.getStringExtra("name"));
		assertEquals("support", chat.getStringExtra("username"));

		EntranceMailAdapter adapter = (EntranceMailAdapter) ((HeaderViewListAdapter) list(mail).getAdapter())
				.getWrappedAdapter();
		// A null list must not break the adapter: afterwards the wrapped count still matches what
		// the ListView reports.
		adapter.addConversationList(null, true);
		assertEquals(list(mail).getAdapter().getCount(), list(mail).getCount());
	}

	@Test
	public void longPressStickiesAndDeletes() {
		MainActivity main = ImTestSupport.loggedInMain();
		ImTestSupport.receive("jabber8", null, "在吗");
		ImTestSupport.receive("jabber7", null, "你好");
		// The outgoing reply makes jabber7 the most recent conversation, so it sorts ahead of
		// jabber8, and its last text becomes the reply.
		RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "jabber7",
				TextMessage.obtain("收到"), "", "", null);
		EntranceMail mail = startMail(main);
		Poll.until(() -> rows(mail).equals("7|收到;8|在吗;"));
		list(mail).performItemClick(list(mail).getChildAt(1), 1, 0);
		// No name was given for jabber7, so the chat's name extra carries the user id.
		assertEquals("jabber7", Shadows.shadowOf(mail).getNextStartedActivity().getStringExtra("name"));

		// Stickying row 2 (jabber8) lifts it to the top. Cancelling it on row 1 restores time
		// order, and deleting row 1 then removes jabber7.
		choose(mail, 2, R.string.sticky);
		Poll.until(() -> rows(mail).equals("8|在吗;7|收到;"));
		choose(mail, 1, R.string.cancel_sticky);
		Poll.until(() -> rows(mail).equals("7|收到;8|在吗;"));
		choose(mail, 1, R.string.delete);
		Poll.until(() -> rows(mail).equals("8|在吗;"));
	}

	/** Long-presses a row and picks the menu entry, which must be the one with that label. */
	private static void choose(EntranceMail mail, int row, int label) {
		ListView list = list(mail);
		// Calls the long-click listener directly with the row view; the child index and position
		// are equal because both count the header at 0.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0);
		ListView menu = (ListView) DialogUtil.dialogMoreButtons.findViewById(R.id.dialog_button_list);
		// The long-press menu is expected to hold exactly two entries, and this waits until both
		// are laid out.
		Poll.until(() -> menu.getChildCount() == 2);
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView entry = (TextView) menu.getChildAt(i);
			if (entry.getText().toString().equals(mail.getString(label))) {
				menu.performItemClick(entry, i, i);
				return;
			}
		}
		// Reached when no entry carries the label, so a wrong label fails the test instead of
		// clicking nothing.
		throw new AssertionError("no menu entry " + mail.getString(label));
	}
}
