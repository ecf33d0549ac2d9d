/*
 * Drives the Chat screen against the IM client's in-memory store: receiving and sending texts,
 * refused sends, the title, the expression panel, the bottom bars and picture sending. Each test
 * starts from ImTestSupport.loggedInMain, so the IM client is connected as user 42, and opens Chat
 * with chatWith's extras. Results are read in two ways: rows walks the list rows on screen, and
 * stored reads the messages the client keeps for a target.
 */
package com.obtelor.superstock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.superstock.ImTestSupport;
import com.obtelor.superstock.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * username is the conversation target, name is the title and type is the conversation type.
	 * Leaving out name or username is what the title test exercises.
	 */
	private static Intent chatWith(Activity from, String username) {
		Intent intent = new Intent(from, Chat.class);
		intent.putExtra("username", username);
		intent.putExtra("name", "客服");
		intent.putExtra("type", Conversation.ConversationType.PRIVATE);
		return intent;
	}

	private static Chat open(Activity from, String username) {
		return ImTestSupport.start(Chat.class, chatWith(from, username));
	}

	/** The chat's rows: a received text as is, a sent one in <>, a picture as [picture]. */
	private static String rows(Chat chat) {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		StringBuilder rows = new StringBuilder();
		// Only the ListView's current child views are read, which are the rows laid out on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView content = (TextView) list.getChildAt(i).findViewById(R.id.tv_chatcontent);
			// A row's side comes from the gravity of its content: RIGHT marks a message this user
			// sent.
			boolean sent = ((LinearLayout.LayoutParams) content.getLayoutParams()).gravity == Gravity.RIGHT;
			// A picture row hides the text view, so any hidden content view is rendered as
			// [picture].
			String text = content.getVisibility() == View.VISIBLE ? content.getText().toString() : "[picture]";
			rows.append(sent ? "<" + text + ">" : text);
		}
		return rows.toString();
	}

	private static String stored(String target) {
		StringBuilder texts = new StringBuilder();
		for (Message message : RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, target))
			texts.append(((TextMessage) message.getContent()).getContent()).append(';');
		return texts.toString();
	}

	private static void send(Chat chat, String text) {
		((EditText) chat.findViewById(R.id.msg_text)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
		// Idles so that the send and the list refresh it posts are done before the caller reads
		// rows.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void showsMessagesMarksThemReadAndSends() {
		MainActivity main = ImTestSupport.loggedInMain();
		// The message arrives before Chat opens, so Chat lists it from the store, and opening the
		// chat clears its unread count.
		ImTestSupport.receive("support", "客服", "你好");
		Chat chat = open(main, "support");
		assertEquals("你好", rows(chat));
		assertEquals(0, RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "support")
				.getUnreadMessageCount());

		send(chat, "我想问问");
		assertEquals("你好<我想问问>", rows(chat));
		ImTestSupport.receive("support", "客服", "请讲");
		assertEquals("你好<我想问问>请讲", rows(chat));
	}

	@Test
	public void refusesSelfAndEmptyOrUnconnectedSends() {
		MainActivity main = ImTestSupport.loggedInMain();
		// a screen that finishes in onCreate goes no further on a device
		Chat self = Robolectric.buildActivity(Chat.class, chatWith(main, "jabber" + ImTestSupport.ME)).create().get();
		assertEquals(main.getString(R.string.can_not_chat_self), ShadowToast.getTextOfLatestToast());
		assertTrue(self.isFinishing());

		// Chatting with jabber7 hides the input bar; support, below, shows it.
		assertEquals(View.GONE, open(main, "jabber7").findViewById(R.id.rl_bottom).getVisibility());

		Chat chat = open(main, "support");
		assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_bottom).getVisibility());
		// An empty text sends nothing, as the empty store and rows at the end confirm.
		send(chat, "");
		// After logout the client is no longer connected, so the next send fails with send_fail
		// and is neither stored nor shown.
		RongIM.getInstance().logout();
		send(chat, "在吗");
		assertEquals(main.getString(R.string.send_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("", stored("support"));
		assertEquals("", rows(chat));
	}

	@Test
	public void withoutANameTheTitleIsTheUidAndWithoutAUserTheScreenCloses() {
		MainActivity main = ImTestSupport.loggedInMain();
		Chat chat = ImTestSupport.start(Chat.class, new Intent(main, Chat.class).putExtra("username", "jabber7"));
		// Without a name extra, the title is the username with its "jabber" prefix removed.
		assertEquals("7", ((TextView) chat.findViewById(R.id.top_title)).getText().toString());
		// Without a username, the screen finishes during create.
		assertTrue(Robolectric.buildActivity(Chat.class, new Intent(main, Chat.class)).create().get().isFinishing());
	}

	@Test
	public void expressionPanelInsertsAndDeletesWholeExpressions() {
		Chat chat = open(ImTestSupport.loggedInMain(), "support");
		chat.findViewById(R.id.button_face).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_face_container).getVisibility());
		GridView grid = (GridView) chat.findViewById(R.id.gridview);
		EditText text = (EditText) chat.findViewById(R.id.msg_text);

		// Item 1 is the second expression. Its code [f002] is inserted as text covered by one
		// ImageSpan that draws it.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("[f002]", text.getText().toString());
		assertEquals(1, text.getText().getSpans(0, text.length(), ImageSpan.class).length);
		// Types a plain character after the expression. The first delete removes just that
		// character, leaving "[f002]". The second delete removes the whole code, leaving "".
		text.getText().insert(text.getSelectionStart(), "好");

		// The last grid item is the delete key.
		int delete = grid.getCount() - 1;
		grid.performItemClick(grid.getChildAt(delete), delete, delete);
		assertEquals("[f002]", text.getText().toString());
		grid.performItemClick(grid.getChildAt(delete), delete, delete);
		assertEquals("", text.getText().toString());
	}

	/** Which of the bottom bars show: t(ext), v(oice), f(aces), b(uttons). */
	private static String bars(Chat chat, int click) {
		chat.findViewById(click).performClick();
		String bars = "";
		// ids and "tvfb" line up by index, so each visible bar adds its letter in this fixed
		// order.
		int[] ids = { R.id.txt_buttons, R.id.voice_buttons, R.id.ll_face_container, R.id.button_container };
		for (int i = 0; i < ids.length; i++)
			if (chat.findViewById(ids[i]).getVisibility() == View.VISIBLE)
				bars += "tvfb".charAt(i);
		return bars;
	}

	@Test
	public void voiceAndAddButtonsSwitchTheBars() {
		Chat chat = open(ImTestSupport.loggedInMain(), "support");
		// Traced from the start: voice swaps the text bar for the voice bar, and add brings the
		// text bar back. A second add opens the buttons and a third closes them. Face opens the
		// face panel, and add closes it again.
		assertEquals("v", bars(chat, R.id.button_voice));
		assertEquals("t", bars(chat, R.id.button_add));
		assertEquals("tb", bars(chat, R.id.button_add));
		assertEquals("t", bars(chat, R.id.button_add));
		assertEquals("tf", bars(chat, R.id.button_face));
		assertEquals("t", bars(chat, R.id.button_add));
	}

	private static File write(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a few bytes so the file exists with some content.
			out.write(new byte[] { 1, 2, 3 });
		}
		return file;
	}

	@Test
	public void sendsPicturesFromCameraAndGallery() throws IOException {
		Chat chat = open(ImTestSupport.loggedInMain(), "support");
		ShadowActivity shadow = Shadows.shadowOf(chat);
		bars(chat, R.id.button_add);
		// Taking a photo starts the camera for a result, with EXTRA_OUTPUT naming the file to
		// write.
		bars(chat, R.id.button_take_photo);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// First a cancel, then an OK before the file exists. Neither stores a message, and the OK
		// without a file raises send_fail.
		shadow.receiveResult(camera, Activity.RESULT_CANCELED, null);
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(chat.getString(R.string.send_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("", stored("support"));
		// Once the file exists, the same OK result sends it as the first stored picture.
		write(shot);
		shadow.receiveResult(camera, Activity.RESULT_OK, null);

		bars(chat, R.id.button_add);
		bars(chat, R.id.button_photo);
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picked = write(new File(shot.getParentFile(), "picked.png"));
		// The gallery result carries a file Uri, and its path is what the stored message must
		// name.
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The store keeps the camera shot first and the gallery pick second, each as [img:path].
		assertEquals("[img:" + shot + "];[img:" + picked + "];", stored("support"));
		// The list refresh is posted, so rows are read only after an idle.
		ShadowLooper.idleMainLooper();
		assertEquals("<[picture]><[picture]>", rows(chat));
	}
}
