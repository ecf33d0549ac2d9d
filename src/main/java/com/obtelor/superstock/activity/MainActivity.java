/*
 * Hosts the app's tabs in a TabHost whose own tab strip is hidden. Four custom bottom views carry
 * a Container tag and switch tabs through setContainer, which also demands login for the mail and
 * personal tabs. On creation it restores the last tab, registers a receiver for new-message and
 * connection-conflict broadcasts, starts CoreService, and logs in again in the background with the
 * stored phone and password to refresh expiry and chat token. onResume connects to RongIM when
 * logged in; the isConnection flag, set by the connect callbacks and cleared by logout, decides
 * whether the unread badge queries RongIM. A conflict broadcast logs out, clears login_status and
 * sends the user back to Login.
 */
package com.obtelor.superstock.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.obtelor.superstock.Application;
import com.obtelor.superstock.R;
import com.obtelor.superstock.RongCloudEvent;
import com.obtelor.superstock.domain.AccountInfo;
import com.obtelor.superstock.domain.StockUser;
import com.obtelor.superstock.net.StockNetAccess;
import com.obtelor.superstock.net.StockResult;
import com.obtelor.superstock.service.CoreService;
import com.obtelor.superstock.utils.DialogUtil;
import com.obtelor.superstock.utils.NotificationUtil;
import com.obtelor.superstock.utils.UserUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.Date;

import me.mivador.core.Callback;
import me.mivador.core.android.ActivityGlobal;
import me.mivador.core.util.InternetUtil;
import me.mivador.core.util.ViewUtil;

/**
 * <ul>
 * <li>主界面，承载底部各个Tab</li>
 * </ul>
 * 
 * 
 */
public class MainActivity extends TabActivity implements LocationListener {
	private static String APPKEY = "YOUR_APP_KEY";
	private static String APPSECRET = "YOUR_APP_SECRET";
	/**
	 * isConnection gates both reconnecting in onResume and reading unread counts. isConflict and
	 * isConflictDialogShow are set once the conflict dialog is shown.
	 */
	private boolean				isConflict	= false, isConnection = false, isConflictDialogShow;
	/**
	 * Kept between calls and set to null when the dialog's OK is pressed, so a later conflict
	 * builds a new one.
	 */
	private AlertDialog.Builder	conflictBuilder;
	/**
	 * 当前容器
	 */
	private Container			container;

	private TabHost				tabHost;

	private View				mail, concerns, events, my;
	private TextView unreadLabel;
	private NewMessageBroadcastReceiver msgReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initTabs();
		initTabHost();
		container = Container.ENTRANCE_TREND;
		System.out.println("MainActivity-----------onCreate");
		// 为跳转界面制定栈恢复方法
		if(savedInstanceState != null && savedInstanceState.containsKey("app.container")){
			container = (Container) savedInstanceState.getSerializable("app.container");
			System.out.println("MainActivity-----------onCreate  =  "+container.getName());
		}
		setContainer(container);
		// 注册消息广播
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_demo_receive_message");
		intentFilter.addAction("com.obtelor.yaoji.CONNECTION_CONFLICT");
		// The priority only affects ordered broadcasts. Both actions are handled in
		// NewMessageBroadcastReceiver.
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);
		initUmeng();
		ActivityFactory.activityCreate(this);
		startService(new Intent(getApplicationContext(), CoreService.class));
		// Runs after the tabs are set up, because its result may show a dialog over this activity.
		asyncLogin();
	}
	/**
	 * Re-login in the background with credentials saved by Login. It does nothing if either value
	 * is missing, so nothing is sent before a first login.
	 */
	private void asyncLogin(){
		final String userName = Application.getSpString("user_phone", null);
		final String userPass = Application.getSpString("user_password", null);
		if(userName == null || userPass == null){
			return;
		}
		InternetUtil.startMyTask(new AsyncTask<Object, Object, StockResult<StockUser>>() {
			@Override
			protected StockResult<StockUser> doInBackground(Object... params) {
				return StockNetAccess.login(userName, userPass, Double.parseDouble(Application.getSpString("Longitude_string", "0")), Double.parseDouble(Application.getSpString("Latitude_string", "0")));
			}

			@Override
			protected void onPostExecute(StockResult<StockUser> result) {
				// On success only expiry and token are refreshed. On failure login_status is
				// cleared, so tabs that need login ask again.
				if (result.isDataSuccess()) {
					StockUser user = result.getData();
					ActivityGlobal.setSpInteger("user_expired", user.getExpired());
					ActivityGlobal.setSpString("user_token", user.getRongToken());
					// 非VIP
					int now = (int)(new Date().getTime()/ 1000);
					boolean lock = true;
					if( user.getExpired() > now ){
						// VIP
						lock = false;
					}
					if(lock){
						DialogUtil.tipsDialog(MainActivity.this, getString(R.string.already_expired), "", getString(R.string.invite_earn), getString(R.string.chongzhi), true, true, new Callback<Boolean>() {
							@Override
							public void call(Boolean... values) {
								Boolean value = values[0];
								// A true answer opens Recharge with the local AccountInfo found by
								// UserUtils.checkLocalAccount; any other answer opens Invite.
								if (value) {
									//充值
									UserUtils.checkLocalAccount(UserUtils.loginUserId(),new Callback<AccountInfo>() {
										@Override
										public void call(AccountInfo... values) {
											Intent intent = new Intent(MainActivity.this, Recharge.class);
											intent.putExtra("account", values[0]);
											MainActivity.this.startActivity(intent);
										}
									});
								} else {
									//推荐赚现金
									MainActivity.this.startActivity(new Intent(MainActivity.this, Invite.class));
								}
							}
						});
					}
				}else{
					ActivityGlobal.setSpBoolean("login_status", false);
				}
			}
		});
	}

	/**
	 * 初始化Tab框架
	 */
	private void initTabHost() {
		// The built-in tab strip is hidden, so tabs change only through setCurrentTabByTag in
		// setContainer.
		tabHost = getTabHost();
		tabHost.getTabWidget().setVisibility(View.GONE);
		for (Container container : Container.values()) {
			// Each tab is an activity tagged with the container name, the same string setContainer
			// passes to setCurrentTabByTag. Containers marked isNeedLife get
			// FLAG_ACTIVITY_CLEAR_TOP.
			Intent intent = container.getIntent().setClass(this, container.getActivity());
			if (container.isNeedLife()) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			tabHost.addTab(tabHost.newTabSpec(container.getName()).setIndicator("").setContent(intent));
		}
	}

	/* 友盟初始化 */
	private void initUmeng() {
		// 友盟统计更新SDK设置
		MobclickAgent.updateOnlineConfig(this);
		// 友盟应用更新SDK设置
		UmengUpdateAgent.setUpdateListener(null);
		// 友盟默认启动更新
		UmengUpdateAgent.update(this);
		// 友盟设置是否自动弹出提示框
		UmengUpdateAgent.setUpdateAutoPopup(true);
	}

	/**
	 * 底部ICON
	 */
	private View.OnClickListener	listener	= new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Each bottom view carries its Container as tag (set in initTabs), so one listener
			// serves all four.
			setContainer((Container) view.getTag());
		}
	};

	/**
	 * 初始化Tabs
	 */
	private void initTabs() {
		mail = findViewById(R.id.main_mail);
		concerns = findViewById(R.id.main_concerns);
		events = findViewById(R.id.main_events);
		my = findViewById(R.id.main_my);
		mail.setTag(Container.ENTRANCE_MAIL);
		concerns.setTag(Container.ENTRANCE_TREND);
		events.setTag(Container.ENTRANCE_EVENTS);
		my.setTag(Container.ENTRANCE_MY);
		mail.setOnClickListener(listener);
		concerns.setOnClickListener(listener);
		events.setOnClickListener(listener);
		my.setOnClickListener(listener);
		unreadLabel = (TextView) findViewById(R.id.main_mail_count);
	}

	/**
	 * 设置Tab容器
	 * 
	 * @param containerItem
	 */
	private void setContainer(final Container containerItem) {
		// MAIL and MY fall through to default only when logged in. Otherwise a dialog opens Login,
		// or switches to TREND on cancel, and the current tab and container stay as they were.
		switch (containerItem) {
		case ENTRANCE_MAIL:
		case ENTRANCE_MY:
			if (!UserUtils.loginStatus()) {
				DialogUtil.tipsDialog(MainActivity.this, R.string.login_tips, R.string.yj_cancel, R.string.yj_sure, new Callback<Boolean>() {
					@Override
					public void call(Boolean... values) {
						Boolean value = values[0];
						if (value) {
							MainActivity.this.startActivity(new Intent(MainActivity.this, Login.class));
						} else {
							setContainer(Container.ENTRANCE_TREND);
						}
					}
				});
				return;
			}
		default:
			// All four views are unhighlighted first, so exactly one is highlighted after the
			// switch.
			ViewUtil.viewHighlighted(mail, false, false);
			ViewUtil.viewHighlighted(concerns, false, false);
			ViewUtil.viewHighlighted(events, false, false);
			ViewUtil.viewHighlighted(my, false, false);

			switch (containerItem) {
			case ENTRANCE_TREND:
				ViewUtil.viewHighlighted(concerns, false, true);
				break;
			case ENTRANCE_EVENTS:
				ViewUtil.viewHighlighted(events, false, true);
				break;
			case ENTRANCE_MAIL:
				ViewUtil.viewHighlighted(mail, false, true);
				break;
			case ENTRANCE_MY:
				ViewUtil.viewHighlighted(my, false, true);
				break;
			default:
				break;
			}
			// The value recorded here is what onSaveInstanceState saves.
			container = containerItem;
			tabHost.setCurrentTabByTag(containerItem.getName());
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		updateUnreadLabel();
		NotificationUtil.cancelAfter(RongCloudEvent.NOTIFICATION_ID, 1000);
		if (!isConflict) {
		}
		{
			// 连接融云服务器。
			String token = UserUtils.token();
			// Connects only when logged in and not already connected; the callbacks set
			// isConnection. A successful connect refreshes the badge and installs the
			// RongCloudEvent listeners.
			if (UserUtils.loginStatus() && !isConnection) {
				RongIM.connect(token, new RongIMClient.ConnectCallback() {

					/**
					 * Token 错误
					 */
					@Override
					public void onTokenIncorrect() {
						isConnection = false;
					}

					/**
					 * 连接融云成功
					 */
					@Override
					public void onSuccess(String s) {
						isConnection = true;
						updateUnreadLabel();
						RongCloudEvent.getInstance().setOtherListener();
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						isConnection = false;
					}
				});
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		System.out.println("dispatchKeyEvent " + event.getKeyCode() + "|" + event.getAction());
		// A back press never reaches super; it opens the exit confirmation instead.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// 确认是否退出
				outAppAlert();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 退出
	 */
	private void outAppAlert() {
		DialogUtil.tipsDialog(MainActivity.this, R.string.app_name, R.string.exit_account, R.string.yj_cancel, R.string.yj_sure, new Callback<Boolean>() {
			@Override
			public void call(Boolean... values) {
				// killAll runs only on confirm; cancel leaves every activity open.
				if (values[0]) {
					ActivityFactory.killAll();
				}
			}
		});
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
	
	/**
	 * The count is shown only when positive. At zero the label is made INVISIBLE, which keeps its
	 * layout space.
	 */
	public void updateUnreadLabel() {
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}
	
	public int getUnreadMsgCountTotal() {
		int unreadMsgCount = 0;
		// Logged-out users get 1 without any query, so the badge shows 1. While logged in but not
		// connected, the count is 0.
		if (!UserUtils.loginStatus()) {
			return 1;
		}
		if (isConnection) {
			unreadMsgCount = RongIM.getInstance().getRongIMClient().getTotalUnreadCount();
		}
		return unreadMsgCount;
	}
	
	/**
	 * 显示帐号在别处登录dialog
	 */
	private void showConflictDialog() {
		// The chat session is closed and login_status cleared before the dialog, so the app acts
		// as logged out even if the dialog cannot be shown.
		isConflictDialogShow = true;
		logout();
		ActivityGlobal.setSpBoolean("login_status", false);
		// No dialog is built on a finishing activity. Other failures while showing it are only
		// logged.
		if (!this.isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(this);
				conflictBuilder.setTitle("下线通知");
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						conflictBuilder = null;
						startActivity(new Intent(MainActivity.this, Login.class));
					}
				});
				// Not cancelable, so OK is the only way out, and it always leads to Login.
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				isConflict = true;
			} catch (Exception e) {
				Log.e("###", "---------color conflictBuilder error" + e.getMessage());
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void logout() {
		// Cleared first so the next onResume reconnects. Errors from RongIM logout are ignored.
		isConnection = false;
		try {
			RongIM.getInstance().logout();
		} catch (Exception ex) {
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Re-applies the saved tab before super restores the view state.
		if(savedInstanceState != null && savedInstanceState.containsKey("app.container")){
			container = (Container) savedInstanceState.getSerializable("app.container");
			if(container == null){
				System.out.println("MainActivity-----------onRestoreInstanceState");
			}else{
				System.out.println("MainActivity-----------onRestoreInstanceState =  "+container.getName());
			}
			setContainer(container);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the current tab under app.container, the key that both onCreate and
		// onRestoreInstanceState read.
		outState.putSerializable("app.container", container);
		System.out.println("MainActivity-----------onSaveInstanceState =  "+container.getName());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Wrapped because unregisterReceiver throws for a receiver that is not registered.
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 广播监听
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// These action strings must match the ones added to the filter in onCreate.
			if ("action_demo_receive_message".equals(action)) {
				updateUnreadLabel();
			} else if ("com.obtelor.yaoji.CONNECTION_CONFLICT".equals(action)) {
				showConflictDialog();
			}
		}
	}
}
