/*
 * One-to-one chat screen over RongIM's private conversation. onCreate reads the peer from the
 * "username" and "name" extras and refuses a chat with oneself. It then wires the message list,
 * text box, emoji pager and attachment panel and marks the conversation's messages read. Text, and
 * pictures encoded as text via MessageUtil, are sent through sendTextMessage. On success, or when
 * a new-message broadcast arrives, the adapter reloads and the list jumps to its end. The bottom
 * button bar toggles between the text, voice, emoji and attachment panels. The camera and gallery
 * return through onActivityResult into sendImageMessage.
 */
package com.obtelor.superstock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtelor.superstock.Application;
import com.obtelor.superstock.R;
import com.obtelor.superstock.adapter.ChatMsgViewAdapter;
import com.obtelor.superstock.adapter.ExpressionPagerAdapter;
import com.obtelor.superstock.utils.JabberUtil;
import com.obtelor.superstock.utils.MessageUtil;
import com.obtelor.superstock.utils.SmileUtils;
import com.obtelor.superstock.utils.UserUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.mivador.core.android.ActivityGlobal;
import me.mivador.core.util.ImageUtil;
import me.mivador.core.util.StringUtils;

/**
 * chat
 * 
 */
public class Chat extends Base {
	public static final int CHATTYPE_SINGLE = 1;
	private InputMethodManager inputMethodManager;
	private List<String> reslist;
	private NewMessageBroadcastReceiver receiver;
	public static final int CHATTYPE_GROUP = 2;

	private View recordingContainer;
	private ImageView micImage;
	private Drawable[] micImages;
	private TextView recordingHint;
	private ListView listView;
	private String toChatUsername;
	private String toChatName;
	private EditText messageText;
	private LinearLayout buttonContainer;
	private LinearLayout emojiIconContainer;
	private ImageView buttonAdd;
	private TextView send;
	private ChatMsgViewAdapter messageAdapter;
	private ViewPager expressionViewpager;
	private PowerManager.WakeLock wakeLock;
	private String filePath;
	/**
	 * 按住说话
	 */
	private LinearLayout mBtnRcd;
	public String playMsgId;
	private final int pagesize = 20;
	private boolean isloading;
	private boolean haveMoreData = true;
	private ProgressBar loadmorePB;
	private boolean btn_vocie = false;
	private Conversation conversation;

	/**
	 * msg.what picks a frame from micImages, so it must be from 0 to 13 and arrive after initView
	 * has filled the array.
	 */
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			micImage.setImageDrawable(micImages[msg.what]);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the self-chat check below, so onDestroy must unregister it even when
		// the screen finishes at once.
		initReceiver();

		toChatUsername = getIntent().getStringExtra("username");
		toChatName = getIntent().getStringExtra("name");
		// Without a "name" extra, the title falls back to the display name that UserUtils derives
		// from the peer's username.
		if (toChatName == null && toChatUsername != null) {
			toChatName = UserUtils.getInstance(
					Application.getContext()).getShowMobileUserName(
					toChatUsername);
		}
		String myUsername = JabberUtil.toUsername(ActivityGlobal
				.getSpString("user_id", null));
		// A missing peer, or one equal to the logged-in user's id after JabberUtil conversion,
		// ends the screen before any layout is set.
		if (toChatUsername == null || toChatUsername.equals(myUsername)) {
			showToast(R.string.can_not_chat_self);
			finish();
			return;
		}
		setContentView(R.layout.chat);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		buttonContainer = (LinearLayout) findViewById(R.id.button_container);

		listView = (ListView) findViewById(R.id.listview);
		send = (TextView) findViewById(R.id.btn_send);
		messageText = (EditText) findViewById(R.id.msg_text);
		setTopBack(buttonListener);
		setTopTitle(toChatName);

		// The adapter gets the conversation type from the "type" extra together with the peer and
		// the shared image loader.
		messageAdapter = new ChatMsgViewAdapter(this,(Conversation.ConversationType)getIntent().getSerializableExtra("type"),toChatUsername,getImageLoader());

		listView.setAdapter(messageAdapter);

		send.setOnClickListener(buttonListener);

		conversation = RongIM.getInstance().getRongIMClient().getConversation(Conversation.ConversationType.PRIVATE, toChatUsername);

		// Opening the chat marks the peer's private conversation as read.
		RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE,toChatUsername);

		// Jumps to the last row so the newest message is in view.
		listView.setSelection(listView.getCount() - 1);
		initView();
		// The bottom input bar is shown only when the peer's username is exactly "support"; other
		// chats are read-only here.
		findViewById(R.id.rl_bottom).setVisibility(
				"support".equals(toChatUsername) ? View.VISIBLE : View.GONE);
		initUserInfo();
	}

	private void initUserInfo() {

	}

	private void initView() {
		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		buttonAdd = (ImageView) findViewById(R.id.button_add);

		// 表情list
		reslist = SmileUtils.getExpressionRes(18);
		// 初始化表情viewpager
		List<View> views = new ArrayList<View>();
		// Builds a single grid page from the first 18 expressions; taps on it go to
		// emotionItemClick.
		View expressionGrid = SmileUtils.getGridChildView(this, emotionItemClick, reslist);
		views.add(expressionGrid);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

		// Both panels start hidden; buttonOnClick and the list's touch listener toggle them
		// afterwards.
		emojiIconContainer.setVisibility(View.GONE);
		buttonContainer.setVisibility(View.GONE);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Touching the list closes the keyboard and both panels, and returns false so the list
		// still gets the touch and can scroll.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				emojiIconContainer.setVisibility(View.GONE);
				buttonContainer.setVisibility(View.GONE);
				return false;
			}
		});
		listView.setOnScrollListener(new ListScrollListener());
		mBtnRcd = (LinearLayout) findViewById(R.id.voice_buttons);
		loadmorePB = (ProgressBar) findViewById(R.id.pb_load_more);
		// Fourteen recording frames, indexed 0 to 13 by micImageHandler.
		micImages = new Drawable[] {
				getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02),
				getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04),
				getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06),
				getResources().getDrawable(R.drawable.record_animate_07),
				getResources().getDrawable(R.drawable.record_animate_08),
				getResources().getDrawable(R.drawable.record_animate_09),
				getResources().getDrawable(R.drawable.record_animate_10),
				getResources().getDrawable(R.drawable.record_animate_11),
				getResources().getDrawable(R.drawable.record_animate_12),
				getResources().getDrawable(R.drawable.record_animate_13),
				getResources().getDrawable(R.drawable.record_animate_14), };

		// 动态隐藏键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Creates a screen-dim wake lock; this method does not acquire it.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "yaoji");
	}

	private void initReceiver() {
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter filter = new IntentFilter("action_demo_receive_message");
		// Above EntranceMail (5) and MainActivity (3), so abortBroadcast keeps an open chat's message from them.
		filter.setPriority(6);
		registerReceiver(receiver, filter);
	}

	public void buttonOnClick(View view) {
		// Reset on every click, so btn_vocie is true only right after the voice button was
		// pressed.
		btn_vocie = false;
		hideKeyboard();
		switch (view.getId()) {

		case R.id.button_face:
			emojiIconContainer.setVisibility(View.VISIBLE);
			buttonContainer.setVisibility(View.GONE);
			break;
		case R.id.button_voice:
			buttonContainer.setVisibility(View.GONE);
			findViewById(R.id.txt_buttons).setVisibility(View.GONE);
			findViewById(R.id.voice_buttons).setVisibility(View.VISIBLE);
			buttonAdd.setImageResource(R.drawable.icon_keyboard);
			btn_vocie = true;
			break;
		case R.id.button_add:
			// button_add works as a three-way toggle: from voice mode it returns to text input;
			// otherwise, if either panel is open, it closes both, and if none is open it shows the
			// attachment panel.
			if (findViewById(R.id.voice_buttons).isShown()) {
				buttonContainer.setVisibility(View.GONE);
				findViewById(R.id.txt_buttons).setVisibility(View.VISIBLE);
				findViewById(R.id.voice_buttons).setVisibility(View.GONE);
				buttonAdd.setImageResource(R.drawable.icon_add);

			} else {
				if (emojiIconContainer.isShown() || buttonContainer.isShown()) {
					emojiIconContainer.setVisibility(View.GONE);
					buttonContainer.setVisibility(View.GONE);
					buttonAdd.setImageResource(R.drawable.icon_add);

				} else {
					emojiIconContainer.setVisibility(View.GONE);
					buttonContainer.setVisibility(View.VISIBLE);
					buttonAdd.setImageResource(R.drawable.icon_plus);

				}
			}

			break;
		case R.id.button_take_photo:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The photo goes to the root of external storage, named by the current time in
			// milliseconds plus ".png", and onActivityResult later reads this field for request
			// code 1.
			filePath = Environment.getExternalStorageDirectory() + "/"
					+ System.currentTimeMillis() + ".png";
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(filePath)));
			// Request code 1 is the camera and 2 below is the gallery; onActivityResult tells them
			// apart by these numbers.
			startActivityForResult(intent, 1);
			buttonContainer.setVisibility(View.GONE);
			buttonAdd.setImageResource(R.drawable.icon_add);
			break;
		case R.id.button_photo:
			Intent i = new Intent(Intent.ACTION_PICK, null);
			i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(i, 2);
			buttonContainer.setVisibility(View.GONE);
			buttonAdd.setImageResource(R.drawable.icon_add);
			break;

		default:
			break;
		}
	}

	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops lower-priority receivers from getting the broadcast, then only redraws the
			// list.
			abortBroadcast();
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			messageAdapter.notifyDataSetChanged();
		}
	};
	private BroadcastReceiver deliveryAckMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			messageAdapter.notifyDataSetChanged();
		}
	};

	private void sendVoice(String filePath, String length) {

	}

	private void sendImageMessage(String filePath) {
		// A null path or a file that no longer exists shows send_fail instead of sending.
		if (filePath == null || !new File(filePath).exists()) {
			showToast(R.string.send_fail);
			return;
		}
		// The picture is sent as a text message whose body is the local file path formatted by
		// PICTURE_MESSAGE.
		sendTextMessage(String.format(MessageUtil.PICTURE_MESSAGE, filePath));
	}

	private void sendTextMessage(String content) {
		// Empty text is not sent. A sent message is shown at the end of the list; a failure shows
		// send_fail.
		if (content.length() > 0) {
			RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, toChatUsername, TextMessage.obtain(content), "", "", new RongIMClient.SendMessageCallback() {
				@Override
				public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
					showToast(R.string.send_fail);
				}

				@Override
				public void onSuccess(Integer integer) {
					messageAdapter.refresh();
					listView.setSelection(listView.getCount() - 1);
				}
			});
		}

	}

	/**
	 * 系统消息
	 */
	private void sendSystemMessage(String content) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the list on return, for example after the camera or gallery activity closes.
		messageAdapter.notifyDataSetChanged();
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Consumes the broadcast so lower-priority receivers don't also handle it, then
			// reloads the messages and scrolls to the newest one.
			abortBroadcast();
			String from = intent.getStringExtra("from");
			String msgid = intent.getStringExtra("msgid");
			messageAdapter.refresh();
			listView.setSelection(listView.getCount() - 1);
		}
	}

	private class ListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	}

	private void hideKeyboard() {
		// Hides the keyboard only when the window's soft-input mode is not exactly
		// SOFT_INPUT_STATE_HIDDEN and some view has focus to supply a window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	final AdapterView.OnItemClickListener emotionItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Each grid cell's tag is a filename, which is used both to spot the delete icon and
			// as a SmileUtils field name.
			String filename = (String) view.getTag();

			try {
				if (!SmileUtils.DELETE_EXPRESSION.equals(filename)) { // 不是最后一个删除图标
					// Reads the public static String field of SmileUtils named by the tag and
					// appends its text as rendered by getSmiledText; an unknown name throws, and
					// the catch below prints it.
					Class<?> clz = Class.forName("com.obtelor.superstock.utils.SmileUtils");
					Field field = clz.getField(filename);
					messageText.append(SmileUtils.getSmiledText(Chat.this,
							(String) field.get(null)));
				} else { // 删除文字或者表情
					if (!TextUtils.isEmpty(messageText.getText())) {

						int selectionStart = messageText.getSelectionStart();// 获取光标的位置
						if (selectionStart > 0) {
							String body = messageText.getText().toString();
							String tempStr = body.substring(0, selectionStart);
							// Example: with "ab[xy]" before the cursor at 6, the last "[" is at 2;
							// if "[xy]" is a SmileUtils key, positions 2 to 6 are deleted, leaving
							// "ab", otherwise only the character at 5 goes.
							int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
							if (i != -1) {
								CharSequence cs = tempStr.substring(i,
										selectionStart);
								if (SmileUtils.containsKey(cs.toString()))
									messageText.getEditableText().delete(i,
											selectionStart);
								else
									messageText.getEditableText().delete(
											selectionStart - 1, selectionStart);
							} else {
								messageText.getEditableText().delete(
										selectionStart - 1, selectionStart);
							}
						}
					}

				}
			} catch (Exception e) {
				// Any failure in lookup or deletion is printed and the tap is ignored.
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 注销广播接收者

		try {
			// Each unregister is wrapped because unregisterReceiver throws for a receiver that is
			// not registered; the two try blocks keep a failure in the second from stopping the
			// first.
			unregisterReceiver(receiver);
			receiver = null;
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(ackMessageReceiver);
			ackMessageReceiver = null;
			unregisterReceiver(deliveryAckMessageReceiver);
			deliveryAckMessageReceiver = null;
		} catch (Exception e) {
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_CANCELED is handled, and the request code chooses between
		// the saved camera path and the picked image.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 1) {
				sendImageMessage(filePath);
			} else if (requestCode == 2) {
				Uri selectedImage = data.getData();
				// The gallery returns a content URI, which ImageUtil turns into a file path so
				// sendImageMessage can check that it exists.
				String path = ImageUtil.getRealPathFromURI(this, selectedImage);

				sendImageMessage(path);
			}
		}
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_send:
				String content = messageText.getText().toString();
				// Blank input is ignored; the text box is left as typed after sending.
				if (!StringUtils.isEmpty(content)) {
					sendTextMessage(content);
				}
				break;
			case R.id.top_back_view:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
