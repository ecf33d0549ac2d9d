/*
 * Profile screen that, on every resume, shows the privacy-lock state and a new-message badge from
 * stored flags, then fetches the logged-in user's details from StockNetAccess on a background
 * task. A successful fetch is kept in myAccount and written into the views by initAccountUi. That
 * method also colours the expiry and status and shows a recharge-or-invite dialog when the account
 * has expired or has under two days left. It stores the expiry for other screens. One click
 * listener routes the settings, privacy, invite and document rows. Entering an invite code needs
 * myAccount loaded, and the profile is fetched again after the server accepts the code.
 */
package com.obtelor.superstock.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obtelor.superstock.Application;
import com.obtelor.superstock.R;
import com.obtelor.superstock.domain.AccountInfo;
import com.obtelor.superstock.domain.Enum.ToWebCat;
import com.obtelor.superstock.domain.StockUser;
import com.obtelor.superstock.net.StockNetAccess;
import com.obtelor.superstock.net.StockResult;
import com.obtelor.superstock.utils.DialogUtil;
import com.obtelor.superstock.utils.UserUtils;

import java.util.Date;

import me.mivador.core.Callback;
import me.mivador.core.android.ActivityGlobal;
import me.mivador.core.util.GlobalActivityUtil;
import me.mivador.core.util.InternetUtil;
import me.mivador.core.util.StringUtils;
import me.mivador.core.util.TimeUtil;

public class EntranceMy extends Base
{
	private ImageView my_bg, myAvatar;
	private TextView myName, infoDetail, expiredTime, inviteCode, status, gender;
	
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private LinearLayout fansView, giftsView, goldView, invite, privacy;
	private TextView setting, privacyInfo, instructions, aboutUs, userAgreement, disclaimer;
	
	private StockUser myAccount;

	private View.OnClickListener buttonListener = new View.OnClickListener(){

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				// The top-bar icon and the settings row both open MoreSettings.
				case R.id.top_right_icon:
				case R.id.entrance_my_setting:
					startActivity(new Intent(EntranceMy.this, MoreSettings.class));
					break;
				case R.id.entrance_my_invite:
					validateInviteCode();
					break;
				case R.id.entrance_my_privacy:
					startActivity(new Intent(EntranceMy.this, MyPrivacy.class));
					break;
				case R.id.entrance_my_instructions:
					toWebActivity(ToWebCat.user_training);
					break;
				case R.id.entrance_my_about_us:
					toWebActivity(ToWebCat.about_us);
					break;
				case R.id.entrance_my_user_agreement:
					toWebActivity(ToWebCat.user_agreement);
					break;
				case R.id.entrance_my_disclaimer:
					toWebActivity(ToWebCat.disclaimer);
					break;
				default:
					break;
			}
		}};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.entrance_my);

		setTopTitle(R.string.main_my);

		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.my_scrollView);
		mPullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// A pull-down fetches the logged-in user's profile again, whether or not a
				// connection is reported.
				if (!InternetUtil.hasInternet())
				{
					EntranceMy.this.showToast(R.string.network_unavailable);
				}
				// 刷新用户信息
				initAccountInfoData(UserUtils.loginUserId());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				if (!InternetUtil.hasInternet())
				{
					EntranceMy.this.showToast(R.string.network_unavailable);
				}
			}
		});
		
		my_bg = (ImageView)findViewById(R.id.entrance_my_bg);
		myAvatar = (ImageView)findViewById(R.id.entrance_my_avatar);
		myName = (TextView)findViewById(R.id.entrance_my_name);
		infoDetail = (TextView) findViewById(R.id.user_detail_info_detail);
		fansView = (LinearLayout)findViewById(R.id.entrance_my_fans_view);
		// gender, expiredTime and status are bound to the fans, gifts and gold count views, so
		// those slots show gender, expiry date and account status.
		gender = (TextView)findViewById(R.id.entrance_my_fans_count);
		giftsView = (LinearLayout)findViewById(R.id.entrance_my_gifts_view);
		expiredTime = (TextView)findViewById(R.id.entrance_my_gifts_count);
		goldView = (LinearLayout)findViewById(R.id.entrance_my_gold_view);
		status = (TextView)findViewById(R.id.entrance_my_gold_count);
		
		invite = (LinearLayout)findViewById(R.id.entrance_my_invite);
		inviteCode = (TextView)findViewById(R.id.entrance_my_invite_code);
		
		setting = (TextView)findViewById(R.id.entrance_my_setting);
		
		privacy = (LinearLayout)findViewById(R.id.entrance_my_privacy);
		privacyInfo = (TextView)findViewById(R.id.entrance_my_privacy_info);
		
		instructions = (TextView)findViewById(R.id.entrance_my_instructions);
		aboutUs = (TextView)findViewById(R.id.entrance_my_about_us);
		userAgreement = (TextView)findViewById(R.id.entrance_my_user_agreement);
		disclaimer = (TextView)findViewById(R.id.entrance_my_disclaimer);
		
		// Background, avatar, fans, gifts and gold views have no case in buttonListener, so their
		// clicks reach the default branch and do nothing.
		my_bg.setOnClickListener(buttonListener);
		myAvatar.setOnClickListener(buttonListener);
		fansView.setOnClickListener(buttonListener);
		giftsView.setOnClickListener(buttonListener);
		goldView.setOnClickListener(buttonListener);
		invite.setOnClickListener(buttonListener);
		setting.setOnClickListener(buttonListener);
		privacy.setOnClickListener(buttonListener);
		instructions.setOnClickListener(buttonListener);
		aboutUs.setOnClickListener(buttonListener);
		userAgreement.setOnClickListener(buttonListener);
		disclaimer.setOnClickListener(buttonListener);
	}
	
	private void initAccountInfoData(final String id)
	{
		// 获取用户信息
		InternetUtil.startMyTask(new AsyncTask<Object, Object, StockResult<StockUser>>()
		{
			@Override
			protected void onPreExecute()
			{
			}

			@Override
			protected StockResult<StockUser> doInBackground(Object... params)
			{
				return StockNetAccess.detail(id);
			}

			@Override
			protected void onPostExecute(StockResult<StockUser> result)
			{
				// The refresh header is closed before the result is checked, so it stops on
				// success and on failure; a failed fetch keeps the previous myAccount and the
				// views' old text.
				mPullToRefreshScrollView.onRefreshComplete();
				
				if (result.isDataSuccess())
				{
					myAccount = result.getData();
					initAccountUi(myAccount);
				}
				else
				{
					showToast(result.getMessage());
				}
			}
		});
	}
	
	private void initAccountUi(StockUser user){
		// initItemContent skips empty strings, so a blank name or mobile leaves whatever the view
		// showed before.
		initItemContent(myName, user.getName());
		initItemContent(infoDetail, user.getMobile());
		initItemContent(gender,user.getGender().getTitle());
		// getExpired is in seconds: it is multiplied by 1000 for the date text and compared with
		// the current time divided by 1000.
		initItemContent(expiredTime,TimeUtil.timeLongToYMD(user.getExpired() * 1000L));
		int nowTimes = (int) (new Date().getTime() / 1000);
		// Only an expiry later than now counts as valid; an expiry equal to the current second is
		// treated as expired and gets the red colour and the expired dialog.
		boolean isNormal = user.getExpired() > nowTimes;
		expiredTime.setTextColor(getResources().getColor(
				isNormal ? R.color.green2 : R.color.red));
		initItemContent(status, user.isActive() ? "可用" : "违规被禁止");
		status.setTextColor(getResources().getColor(
				user.isActive() ? R.color.green2 : R.color.red));
		// An inviteId of 0 leaves the code view as it is; validateInviteCode treats any value
		// above 0 as a code already entered.
		if(user.getInviteId() != 0){
			inviteCode.setText(String.valueOf(user.getInviteId()));
		}
		my_bg.setTag(user);
		goldView.setTag(user);
		setting.setTag(user);
		privacy.setTag(user);
		instructions.setTag(user);
		
		// The dialog's true answer opens Recharge with the account from checkLocalAccount, and
		// false opens Invite; the near-expiry warning below offers the same choice.
		if(!isNormal){
			DialogUtil.tipsDialog(getThis(), getString(R.string.already_expired), 
					"", getString(R.string.invite_earn), getString(R.string.chongzhi), true, true, new Callback<Boolean>() {
						@Override
						public void call(Boolean... values) {
							Boolean value = values[0];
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
		}else{
			//快过期了（剩余不足两天，单位为秒）
			int lastMillisincom=(int) (user.getExpired() - nowTimes);
			// 172800 seconds is two days. Example: an expiry 100000 seconds from now passes
			// isNormal and is below the limit, so the being-expired dialog opens; at 200000
			// seconds no dialog is shown.
			if(lastMillisincom < 172800){
				DialogUtil.tipsDialog(getThis(), getString(R.string.being_expired), 
						"", getString(R.string.invite_earn), getString(R.string.chongzhi), true, true, new Callback<Boolean>() {
							@Override
							public void call(Boolean... values) {
								Boolean value = values[0];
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
		// Written on every successful fetch under user_expired, the key that EntranceMail's
		// onResume compares with the current timestamp.
		ActivityGlobal.setSpInteger("user_expired", user.getExpired());
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		boolean privacySwitch = ActivityGlobal
				.getSpBoolean(
						"privacy_pass_switch",
						false);
		// Only a stored true shows the enabled text; a missing flag reads as off.
		if (privacySwitch)
			privacyInfo.setText("已开启");
		else
			privacyInfo.setText("未开启");
		
		//有新消息时显示提示标记
		boolean isNew = Application.getSpBoolean("_products_new_message", false);
		// The badge shows only while the stored flag is true; this screen reads the flag but never
		// clears it.
		findViewById(R.id.my_unread_count).setVisibility(isNew ? View.VISIBLE : View.GONE);
		
		// Shows the refreshing header; pull-to-refresh 2.1.1 calls no listener here, so the profile
		// is fetched again on every resume by the call below.
		mPullToRefreshScrollView.setRefreshing();
		initAccountInfoData(UserUtils.loginUserId());
	}
	
	private void validateInviteCode(){
		// Two guards run before the prompt. A null myAccount means the profile fetch has not
		// completed yet, and an inviteId above 0 means a code was already used, so no prompt
		// opens.
		if(myAccount == null){
			showToast("正在获取用户信息！");
			return;
		}
		if(myAccount.getInviteId()>0){
			showToast("您已填写过邀请码，无需再填写了！");
			return;
		}
		// The validation callback rejects an empty entry with a toast before do_something runs, so
		// only non-empty codes reach the server.
		GlobalActivityUtil.prompt(getThis(), R.string.enter_invite_code_title, R.string.enter_invite_code, "", false, true, 
				new GlobalActivityUtil.PromptCallback() {
			@Override
			public void do_something(final String value) {
				InternetUtil.startMyTask(new AsyncTask<Object, Object, StockResult>()
				{
					@Override
					protected void onPreExecute()
					{
						EntranceMy.this.showProgressDialog(R.string.validating, true, null);
					}

					@Override
					protected StockResult doInBackground(Object... params)
					{
						return StockNetAccess.validateInviteCode(value);
					}

					@Override
					protected void onPostExecute(StockResult stockResult)
					{
						EntranceMy.this.hideProgressDialog();
						if (stockResult.isSuccess())
						{
							// On success the profile is fetched again, so myAccount and the invite
							// view reflect the server's current state before the next entry
							// attempt.
							initAccountInfoData(UserUtils.loginUserId());
						}
						else
						{
							EntranceMy.this.showToast(stockResult.getMessage());
						}
					}
				});
			}
		}, new GlobalActivityUtil.PromptValidation() {
			@Override
			public boolean validate(String value) {
				if(StringUtils.isEmpty(value)){
					showToast("请输入邀请码！");
					return false;
				}
				return true;
			}
		});
	}
	
	/**
	 * Both launchers start the target for a result with request code 583 and differ only in the
	 * extra key: account here, user in intentActivityForResult.
	 */
	private void toActivity(AccountInfo account, Class<?> activityClass){
		Intent intent = new Intent(this, activityClass);
		intent.putExtra("account", account);
		startActivityForResult(intent, 583);
	}
	
	private void intentActivityForResult(AccountInfo info, Class<?> activity){
		Intent intent = new Intent(EntranceMy.this, activity);
		intent.putExtra("user", info);
		EntranceMy.this.startActivityForResult(intent, 583);
	}
	
	/**
	 * The int overload turns the number into text, which is never empty, so the view is always
	 * set.
	 */
	private void initItemContent(TextView view,int content){
		initItemContent(view, String.valueOf(content));
	}
	
	private void initItemContent(TextView view,String content){
		if(!StringUtils.isEmpty(content)){
			view.setText(content);
		}
	}
}
