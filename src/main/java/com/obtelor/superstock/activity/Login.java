/*
 * Collects a phone number and password, checks them locally, then logs in on a background task
 * through StockNetAccess.login, sending the last longitude and latitude kept in shared
 * preferences. A successful reply is written to shared preferences and to the local AccountInfo
 * table. The screen then closes with result code 743, after first opening MainActivity if the
 * caller asked for it. One click listener serves the login button, the forgot-password link and
 * the top-right registration button. A press of the back key closes the screen directly.
 */
package com.obtelor.superstock.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtelor.superstock.Application;
import com.obtelor.superstock.R;
import com.obtelor.superstock.dao.DbDao;
import com.obtelor.superstock.domain.AccountInfo;
import com.obtelor.superstock.domain.StockUser;
import com.obtelor.superstock.net.StockNetAccess;
import com.obtelor.superstock.net.StockResult;

import me.mivador.core.android.ActivityGlobal;
import me.mivador.core.util.InternetUtil;
import me.mivador.core.util.StringUtils;

/**
 * 用户登录界面
 * 
 */
public class Login extends Base {
	/**
	 * Set from the "login" intent extra. When true, a successful login also opens MainActivity
	 * before this screen finishes; otherwise it only returns to the caller.
	 */
	private boolean isLoginTo;
	private EditText name;
	private EditText pass;
	private TextView userLogin,updatePass;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		isLoginTo = this.getIntent().getBooleanExtra("login", false);
		this.setTopTitle(R.string.login_title);
		// The registration button shares buttonListener and is told apart there by the id
		// top_right_view.
		this.setTopRight(R.string.registration, buttonListener);
		name = (EditText) findViewById(R.id.login_name);
		pass = (EditText) findViewById(R.id.login_pass);
		userLogin = (TextView) findViewById(R.id.user_login);
		updatePass = (TextView) findViewById(R.id.update_pass);
		userLogin.setOnClickListener(buttonListener);
		updatePass.setOnClickListener(buttonListener);
	}

	/**
	 * Checks run in order: empty phone, phone format, empty password, password length. The first
	 * failure shows a toast and stops, so only one message appears, and only fully valid input
	 * starts the network task.
	 */
	private void initUserData() {
		final String userName = name.getText().toString();
		final String userPass = pass.getText().toString();
		if (StringUtils.isEmpty(userName)) {
			showToast("请输入手机号码");
			return;
		} else if (!StringUtils.checkPhoneNo(userName)) {
			showToast("手机号码输入错误");
			return;
		} else if (StringUtils.isEmpty(userPass)) {
			showToast("请输密码");
			return;
		} else if (6 > userPass.length()) {
			showToast("密码不得少于6位");
			return;
		}
		// The fields were read into final locals before the task starts, so the background thread
		// uses the values as they were at the click.
		InternetUtil.startMyTask(new AsyncTask<Object, Object, StockResult<StockUser>>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.loading, true, null);
			}

			@Override
			protected StockResult<StockUser> doInBackground(Object... params) {
				// Coordinates are stored as strings. When none were saved, the default "0" parses
				// to 0.0 for both.
				return StockNetAccess.login(userName, userPass, Double.parseDouble(Application.getSpString("Longitude_string", "0")), Double.parseDouble(Application.getSpString("Latitude_string", "0")));
			}

			@Override
			protected void onPostExecute(StockResult<StockUser> result) {
				hideProgressDialog();
				System.out.println("Registration  result  =  " + result);
				// The login flag follows isSuccess, while the user data below is used only when
				// isDataSuccess holds.
				ActivityGlobal.setSpBoolean("login_status", result.isSuccess());
				if (result.isDataSuccess()) {
					StockUser user = result.getData();
					// The password typed on this screen, not a value from the reply, is what gets
					// stored locally.
					saveLoginUserInfoToLocal(user, userPass);
				} else {
					showToast(result.getMessage());
				}
			}
		});

	}

	/**
	 * 保存用户登录信息
	 * 
	 * @param info
	 */
	private void saveLoginUserInfoToLocal(StockUser info, String pass) {
		// 保存登录用户信息
		ActivityGlobal.setSpString("user_id", String.valueOf(info.getId()));
		ActivityGlobal.setSpString("user_name", info.getName());
		ActivityGlobal.setSpString("user_sex", info.getGender().name());
		ActivityGlobal.setSpString("user_phone", info.getMobile());
		ActivityGlobal.setSpString("user_password", pass);
		// Expiry is kept as an integer. MainActivity compares it with the current time in seconds
		// to decide whether to show the expiry dialog.
		ActivityGlobal.setSpInteger("user_expired", info.getExpired());
		ActivityGlobal.setSpString("user_token", info.getRongToken());
		// 本地账号（UserUtils.checkLocalAccount 读取）
		AccountInfo account = new AccountInfo();
		account.setId(info.getId());
		account.setMobile(info.getMobile());
		account.setPassword(pass);
		account.setName(info.getName());
		// The AccountInfo row repeats id, mobile, name and password so they can be read back from
		// the database. MainActivity does this before opening Recharge.
		DbDao.getInstance().save(account);
		// userInfo信息保存完成才能跳转主页
		if(isLoginTo)
			this.startActivity(new Intent(this, MainActivity.class));
		// Result 743 is set whether or not MainActivity was started, so a caller using
		// startActivityForResult can tell that login completed.
		Login.this.setResult(743);
		Login.this.finish();
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Views are matched by id; any other view given this listener is ignored.
			switch (view.getId()) {
			case R.id.user_login:
				initUserData();
				break;
			case R.id.update_pass:
				startActivity(new Intent(Login.this,ForgotPasswordVerifyPhone.class));
				break;
			case R.id.top_right_view:
				startActivity(new Intent(Login.this, Registration.class));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		System.out.println("dispatchKeyEvent " + event.getKeyCode() + " || " + event.getAction());
		// Only the press (ACTION_DOWN) of the back key is handled: it finishes the screen and
		// consumes the event, so super never sees that press.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
