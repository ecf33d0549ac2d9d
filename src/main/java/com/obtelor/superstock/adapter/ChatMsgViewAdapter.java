/*
 * Backs the message list of one conversation. Messages are read from RongIMClient's store for the
 * given type and target, and refresh reads them again. Each row takes a left or right layout by
 * message direction and caches its views in a Holder in the row's tag. It shows the formatted sent
 * time, then either loads a picture through ImageLoader or shows the text with smileys converted.
 */
package com.obtelor.superstock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtelor.superstock.R;
import com.obtelor.superstock.utils.MessageUtil;
import com.obtelor.superstock.utils.SmileUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import me.mivador.core.util.TimeUtil;

/**
 * 聊天界面的消息列表：收到的消息在左（chatting_item_msg_text_left），发出的在右
 * （chatting_item_msg_text_right）。图片消息（MessageUtil 的 "[img:path]"）显示图片，其余显示带表情的文本。
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private static final int TYPE_RECEIVED = 0;
	private static final int TYPE_SENT = 1;

	private Context context;
	private Conversation.ConversationType conversationType;
	private String targetId;
	private ImageLoader imageLoader;
	private List<Message> messages = new ArrayList<Message>();

	/**
	 * @param conversationType null 按私聊处理
	 */
	public ChatMsgViewAdapter(Context context, Conversation.ConversationType conversationType, String targetId,
			ImageLoader imageLoader) {
		this.context = context;
		// Stored after defaulting, so refresh queries the same conversation type as the
		// constructor did.
		this.conversationType = conversationType == null ? Conversation.ConversationType.PRIVATE : conversationType;
		this.targetId = targetId;
		this.imageLoader = imageLoader;
		messages = RongIMClient.getInstance().getMessages(this.conversationType, targetId);
	}

	/**
	 * 从消息存储重新读取该会话的消息并刷新列表
	 */
	public void refresh() {
		messages = RongIMClient.getInstance().getMessages(conversationType, targetId);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Message getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return messages.get(position).getMessageId();
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let ListView recycle sent rows only into sent rows and received rows only
		// into received rows, so a convertView always has the layout matching its direction.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return messages.get(position).getMessageDirection() == Message.MessageDirection.SEND ? TYPE_SENT
				: TYPE_RECEIVED;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message message = messages.get(position);
		Holder holder;
		if (convertView == null) {
			int layout = getItemViewType(position) == TYPE_SENT ? R.layout.chatting_item_msg_text_right
					: R.layout.chatting_item_msg_text_left;
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
			holder = new Holder();
			holder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.picture = (ImageView) convertView.findViewById(R.id.chatting_content_iv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.sendTime.setText(TimeUtil.formatTime(message.getSentTime()));
		// Non-text content becomes an empty string and is shown as empty text.
		String text = message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent())
				.getContent() : "";
		if (MessageUtil.isPictureMessage(text)) {
			String path = MessageUtil.getPictureMessageUrl(text);
			holder.content.setVisibility(View.GONE);
			holder.picture.setVisibility(View.VISIBLE);
			imageLoader.displayImage(path.startsWith("http") ? path : "file://" + path, holder.picture);
		} else {
			// Cancelling a pending load stops an image requested for an earlier row from appearing
			// in this recycled view.
			imageLoader.cancelDisplayTask(holder.picture);
			holder.picture.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(SmileUtils.getSmiledText(context, text));
		}
		return convertView;
	}

	private class Holder {
		TextView sendTime;
		TextView content;
		ImageView picture;
	}
}
