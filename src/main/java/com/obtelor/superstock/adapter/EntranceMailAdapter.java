/*
 * Turns messaging conversations into mail rows and shows them in a list. addConversationList maps
 * each Conversation to an EntranceMailItem and then notifies the list. Each item takes the target
 * id as username, the sender name, the latest message text when it is a TextMessage, the unread
 * count and a formatted receive time. getView binds those fields into recycled rows whose views
 * are cached in a Holder in the view tag.
 */
package com.obtelor.superstock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtelor.superstock.R;
import com.obtelor.superstock.domain.EntranceMailItem;
import com.obtelor.superstock.utils.UserUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import me.mivador.core.util.TimeUtil;

public class EntranceMailAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<EntranceMailItem> mailItems;
	private ImageLoader imageLoader;

	public EntranceMailAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		mailItems = new ArrayList<EntranceMailItem>();
	}

	@Override
	public int getCount() {
		return mailItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mailItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids depend on the item's hashCode rather than on its position.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.entrance_mail_list_item, null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.entrance_mail_list_item_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.entrance_mail_list_item_name);
			holder.commentCount = (TextView) convertView.findViewById(R.id.entrance_mail_list_item_comment_count);
			holder.commentTime = (TextView) convertView.findViewById(R.id.entrance_mail_list_item_comment_time);
			holder.comment = (TextView) convertView.findViewById(R.id.entrance_mail_list_item_comment);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		EntranceMailItem item = mailItems.get(position);
		// Without a sender name the row falls back to a display name that UserUtils derives from
		// the username, which holds the conversation target id.
		holder.name.setText(item.getName() == null?UserUtils.getInstance(context)
						.getShowMobileUserName(item.getUsername()):item.getName());
		holder.comment.setText(item.getReview());
		// The unread badge shows only for a positive count; INVISIBLE rather than GONE keeps its
		// space, so the row layout does not shift between read and unread conversations.
		if (item.getReviewCount() > 0) {
			holder.commentCount.setText(String.valueOf(item.getReviewCount()));
			holder.commentCount.setVisibility(View.VISIBLE);
		} else {
			holder.commentCount.setVisibility(View.INVISIBLE);
		}
		holder.commentTime.setText(item.getTime());
		return convertView;
	}

	private class Holder {
		ImageView avatar;
		ViewGroup sticky;
		TextView stickyText;
		ViewGroup delete;
		TextView name;
		TextView commentCount;
		TextView commentTime;
		TextView comment;
	}

	/**
	 * With clear true the list is replaced, otherwise appended to. A null list applies only the
	 * clear.
	 */
	public void addConversationList(List<Conversation> conversationList, boolean clear) {
		if (mailItems == null) {
			mailItems = new ArrayList<EntranceMailItem>();
		}

		if (clear)
			mailItems.clear();

		if (conversationList != null) {
			for (Conversation conversation : conversationList) {
				EntranceMailItem entranceMailItem = new EntranceMailItem();
				entranceMailItem.setUsername(conversation.getTargetId());
				MessageContent message = conversation.getLatestMessage();
				entranceMailItem.setName(conversation.getSenderUserName());
				// Only text messages fill the review; for any other message type it stays unset on
				// the new item.
				if (message instanceof TextMessage) {
					entranceMailItem.setReview(((TextMessage) message).getContent());
				}
				entranceMailItem.setReviewCount(conversation.getUnreadMessageCount());
				entranceMailItem.setTime(TimeUtil.formatTime(conversation.getReceivedTime()));
				mailItems.add(entranceMailItem);
			}
		}
		// Notifies even when the input list is null, so a clear-only call still refreshes the
		// list.
		notifyDataSetChanged();

	}

}
