/*
 * Lets a logged-in user change the password. Input is first checked against the password kept in
 * the "user_password" preference, then the new password is sent to the server on a background task
 * along with the stored phone number. On success the local account record and the preference are
 * both updated before the screen closes.
 */
package com.obtelor.superstock.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtelor.superstock.R;
import com.obtelor.superstock.dao.DbDao;
import com.obtelor.superstock.domain.AccountInfo;
import com.obtelor.superstock.net.StockNetAccess;
import com.obtelor.superstock.net.StockResult;
import com.obtelor.superstock.utils.UserUtils;

import me.mivador.core.Callback;
import me.mivador.core.android.ActivityGlobal;
import me.mivador.core.util.InternetUtil;
import me.mivador.core.util.StringUtils;

public class UpdateUserPass extends Base {
	private EditText oldPass;
	private EditText newPass;
	private EditText confirmPass;

	private TextView nextTo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_user_pass);
		setTopBack(buttonListener);
		setTopTitle(R.string.update_pass);

		oldPass = (EditText) findViewById(R.id.update_old_pass);
		newPass = (EditText) findViewById(R.id.update_new_pass);
		confirmPass = (EditText) findViewById(R.id.update_pass_confirm);

		nextTo = (TextView) findViewById(R.id.update_pass_next);

		nextTo.setOnClickListener(buttonListener);

	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.update_pass_next:
				initNewPassData();
				break;
			}
		}
	};

	/*
	 * check user data
	 */
	private void initNewPassData() {
		String passOld = this.oldPass.getText().toString();
		String passNew = newPass.getText().toString();
		String passConfirm = confirmPass.getText().toString();
		// An absent preference yields an empty string, which no non-empty old password can match,
		// so the change is refused.
		String savedPass = ActivityGlobal.getSpString("user_password", "");
		// Comparisons with the stored password trim both sides, so an old password typed as
		// "abc123 " matches a stored "abc123". The length and equality checks between new and
		// confirm use the untrimmed text.
		if (StringUtils.isEmpty(passOld))
			showToast("旧密码不能为空!");
		else if (StringUtils.isEmpty(passNew)
				|| StringUtils.isEmpty(passConfirm))
			showToast("密码不能为空!");
		else if (isPassTooShort(passNew) || isPassTooShort(passConfirm))
			showToast("密码长度不能少于六位!");
		else if (!passNew.equals(passConfirm))
			showToast("输入密码不一致");
		else if (!savedPass.trim().equals(passOld.trim()))
			showToast("旧密码输入错误!");
		else if (savedPass.trim().equals(passNew.trim()))
			showToast("新密码与旧密码不能相同!");
		else
			changePassword(passOld, passNew);
	}

	private boolean isPassTooShort(String pass) {
		return 6 > pass.length();
	}

	private void changePassword(final String oldpwd, final String pwd) {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, StockResult>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.loading, false, null);
			}

			@Override
			protected StockResult doInBackground(Object... params) {
				// The request is keyed by the phone stored in the "user_phone" preference together
				// with the new password.
				return StockNetAccess.resetPassword(ActivityGlobal.getSpString("user_phone", ""), pwd, null);
			}

			@Override
			protected void onPostExecute(StockResult result) {
				hideProgressDialog();
				// The server message is shown whether or not the change succeeded.
				showToast(result.getMessage());
				if (result.isSuccess())
					saveAccountData(pwd);
			}
		});
	}

	private void saveAccountData(final String pwd) {
		final String uid = UserUtils.loginUserId();
		// With no logged-in user id, nothing is saved locally and the screen stays open.
		if (!StringUtils.isEmpty(uid)) {
			UserUtils.checkLocalAccount(uid, new Callback<AccountInfo>() {

				public void call(AccountInfo... vs) {
					// If no local account is found, the preference keeps the old password and the
					// screen stays open.
					if (vs[0] != null) {
						AccountInfo info = vs[0];
						info.setPassword(pwd);
						DbDao.getInstance().save(info);
						ActivityGlobal.setSpString("user_password", pwd);
						finish();
					}
				};
			});
		}
	}

}
