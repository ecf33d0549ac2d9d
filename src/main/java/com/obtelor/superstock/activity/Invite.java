/*
 * Shows the logged-in user's id as an invite code and shares it as plain text through the system
 * share chooser. The code is read once in onCreate. Without a login, the label keeps its layout
 * text and sharing only shows a toast.
 */
package com.obtelor.superstock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtelor.superstock.R;
import com.obtelor.superstock.utils.UserUtils;

import me.mivador.core.util.StringUtils;

/**
 * 邀请好友：显示自己的邀请码（登录用户 id），并分享给好友
 */
public class Invite extends Base {

	private TextView inviteCode;
	private TextView share;

	private String code;

	/**
	 * Shared by the back button and the invite button, which it tells apart by view id.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.btn_invite:
				shareCode();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		setTopBack(buttonListener);
		setTopTitle(R.string.invite);

		inviteCode = (TextView) findViewById(R.id.invite_code);
		share = (TextView) findViewById(R.id.btn_invite);
		share.setOnClickListener(buttonListener);

		code = UserUtils.loginUserId();
		if (!StringUtils.isEmpty(code)) {
			inviteCode.setText(getString(R.string.invite_code) + "：" + code);
		}
	}

	private void shareCode() {
		if (StringUtils.isEmpty(code)) {
			showToast("请先登录");
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// invite_share_tips is a format string that receives the code as its argument.
		send.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_share_tips, code));
		startActivity(Intent.createChooser(send, getString(R.string.share)));
	}
}
