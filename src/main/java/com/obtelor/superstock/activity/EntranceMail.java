/*
 * Shows the user's chat conversations in a pull-to-refresh list and opens a chat screen for a
 * tapped row. loadConversations reads the list from the RongIM client on a background task, moves
 * pinned targets to the front, and hands the result to conversationList and the adapter. Every
 * reload goes through it: pull-down, resume, the long-press dialog and the message broadcast. Row
 * handlers index conversationList by list position, so they depend on a load having finished.
 * onResume also checks a stored expiry timestamp and offers recharge or invite once it has passed.
 */
package com.obtelor.superstock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtelor.superstock.Application;
import com.obtelor.superstock.Config;
import com.obtelor.superstock.R;
import com.obtelor.superstock.adapter.EntranceMailAdapter;
import com.obtelor.superstock.domain.AccountInfo;
import com.obtelor.superstock.domain.DialogButtonItem;
import com.obtelor.superstock.domain.EntranceMailItem;
import com.obtelor.superstock.utils.DialogUtil;
import com.obtelor.superstock.utils.UserUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.List;

import me.mivador.core.Callback;
import me.mivador.core.util.InternetUtil;
import me.mivador.core.util.TimeUtil;

public class EntranceMail extends Base
{
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mailList;
	private EntranceMailAdapter mailAdapter;
	/**
	 * Assigned only in loadConversations' onPostExecute, from the same result the adapter
	 * receives, so row handlers index the data the rows show; it is null until the first load
	 * completes.
	 */
	private List<Conversation> conversationList;
	private NewMessageBroadcastReceiver msgReceiver;
	
	private View.OnClickListener buttonClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.top_right_view:
					//跳转进入客服的聊天室
					if (UserUtils.loginStatus())
						RongIM.getInstance().startCustomerServiceChat(getActivity(), "support", "客服服务");
					break;
				default:
					break;
			}
		}};
		
	private AdapterView.OnItemClickListener mailItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			// List positions are one ahead of conversationList because the pull-to-refresh
			// ListView puts a header row at position 0, so position 1 maps to index 0.
			Conversation conversation = conversationList.get(position-1);
			Intent intent = new Intent(EntranceMail.this, Chat.class);
			intent.putExtra("username", conversation.getTargetId());
			intent.putExtra("name", conversation.getTargetId());
			intent.putExtra("type", conversation.getConversationType());
			startActivity(intent);
		}
	};
	
	private AdapterView.OnItemLongClickListener mailItemLongClickListener = new AdapterView.OnItemLongClickListener()
	{

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			//弹窗选择置顶或删除会话
			EntranceMailItem item = (EntranceMailItem) mailAdapter.getItem(position-1);
			final String username = item.getUsername();
			// The current pinned state chooses the dialog entries from Config.mailLongItems; the
			// adapter item above uses the same position-1 offset as a tap.
			boolean sticky = UserUtils.getInstance(Application.getContext()).isTop(username);
			DialogUtil.dialogMoreButtons(EntranceMail.this, Config.mailLongItems(item.getName(), sticky), new Callback<DialogButtonItem>(){

				@Override
				public void call(DialogButtonItem... values)
				{
					DialogButtonItem value = values[0];
					switch (value.getRid())
					{
						case R.string.delete:
							// The row's own conversation type is removed for this target. The
							// list is reloaded afterwards so the row disappears.
							RongIM.getInstance().getRongIMClient().removeConversation(conversationList.get(position-1).getConversationType(), username);
							loadConversations();
							break;
						case R.string.sticky:
						case R.string.cancel_sticky:
							// Sticky and cancel-sticky share one branch: the flag is read again
							// and inverted, so either entry flips the target's state. The reload
							// then re-sorts the list, moving the row into or out of the pinned
							// block.
							boolean isTop = UserUtils.getInstance(Application.getContext()).isTop(username);
							UserUtils.getInstance(Application.getContext()).markTop(username, !isTop);
							loadConversations();
							break;
						default:
							break;
					}
				}
			
			});
			return true;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.entrance_mail);

		setTopTitle(R.string.main_mail);
		setTopRight(R.string.service, buttonClickListener);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mail_list);
		mPullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (!InternetUtil.hasInternet())
				{
					EntranceMail.this.showToast(R.string.network_unavailable);
				}
				loadConversations();	// 加载会话列表
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// The mode set above enables pulling from the start only, so this callback just
				// shows the no-network toast and loads nothing.
				if (!InternetUtil.hasInternet())
				{
					EntranceMail.this.showToast(R.string.network_unavailable);
				}
			}
		});

		// ListView
		mailList = mPullToRefreshListView.getRefreshableView();
		mailAdapter = new EntranceMailAdapter(this, imageLoader);
		mailList.setAdapter(mailAdapter);
		mailList.setOnItemClickListener(mailItemClickListener);
		mailList.setOnItemLongClickListener(mailItemLongClickListener);
		
		// 注册接收消息广播
        msgReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_demo_receive_message");
        intentFilter.setPriority(5);
        registerReceiver(msgReceiver, intentFilter);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// setRefreshing only shows the spinner (the pull-to-refresh library calls the listener on a
		// user pull alone), so every resume reloads the conversation list itself.
		mPullToRefreshListView.setRefreshing();
		loadConversations();
		
		// A missing value defaults to 0, which is below any current timestamp, so a user whose
		// expiry was never stored also gets the expired dialog.
		int expired = Application.getSpInteger("user_expired", 0);
		if(expired < TimeUtil.getTimestamp()){
			DialogUtil.tipsDialog(getThis(), getString(R.string.already_expired), 
					"", getString(R.string.invite_earn), getString(R.string.chongzhi), true, true, new Callback<Boolean>() {
						@Override
						public void call(Boolean... values) {
							Boolean value = values[0];
							// true opens Recharge with the account from checkLocalAccount; false
							// opens Invite.
							if(value){
								UserUtils.checkLocalAccount(UserUtils.loginUserId(), new Callback<AccountInfo>() {
									@Override
									public void call(AccountInfo... values) {
										Intent intent = new Intent(getThis(), Recharge.class);
										intent.putExtra("account", values[0]);
										startActivity(intent);
									}
								});
							}else{
								startActivity(new Intent(getThis(), Invite.class));
							}
						}
					});
		}
	}

	/**
	 * 加载会话列表的数据
	 */
	private void loadConversations()
	{
		// 获取会话列表
		InternetUtil.startMyTask(new AsyncTask<Object, Object, List<Conversation>>()
		{

			@Override
			protected List<Conversation> doInBackground(Object... arg0)
			{
				// The list is reordered in place. Moving entry i to index 0 shifts the earlier
				// entries right by one, so the next unvisited entry stays at i+1 and none is
				// skipped. Example: [A, B, C] with B and C pinned becomes [B, A, C] at i=1 and [C,
				// B, A] at i=2, so pinned rows lead in reverse of their fetched order.
				List<Conversation> list = RongIM.getInstance().getRongIMClient().getConversationList();
				// 置顶的会话排在最前
				for (int i = 0; i < list.size(); i++)
					if (UserUtils.getInstance(Application.getContext()).isTop(list.get(i).getTargetId()))
						list.add(0, list.remove(i));
				return list;
			}

			@Override
			protected void onPostExecute(List<Conversation> result)
			{
				// The refresh header is closed before the data is swapped in, so it ends on every
				// completed load, including one that changes nothing.
				mPullToRefreshListView.onRefreshComplete();
				conversationList = result;
				mailAdapter.addConversationList(conversationList, true);
				mailAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 消息广播接收者
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{

			// 更新会话列表
			loadConversations();

		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The exception is swallowed, for example from a receiver that is no longer registered, so
		// it does not escape onDestroy.
		try
		{
			// 注销广播接收者
			unregisterReceiver(msgReceiver);
		}
		catch (Exception e)
		{
		}
	}

}
