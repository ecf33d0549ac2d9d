package com.obtelor.superstock.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.obtelor.superstock.R;
import com.obtelor.superstock.dao.DbDao;
import com.obtelor.superstock.domain.AccountInfo;

import me.mivador.core.util.StringUtils;

import org.json.JSONObject;

/**
 * Edits the user's Alipay account number and name, gated by an SMS verification code sent to a
 * phone number. Requesting a code and submitting one both go to SMSSDK, whose event callback only
 * posts a message to handler, which then runs smsResult. A successful code request starts a
 * 30-step countdown that disables the get-code button. A successful code submission copies the
 * typed number and name into the AccountInfo from the intent, saves it through DbDao and closes
 * the screen.
 */
public class SttingsAlipayAccount extends Base {

	// 填写从短信SDK应用后台注册得到的APPKEY
	private static String APPKEY = "YOUR_APPKEY";
	// 填写从短信SDK应用后台注册得到的APPSECRET
	private static String APPSECRET = "YOUR_APPSECRET";

	/**
	 * Read from the "user" extra and dereferenced in onCreate, so the caller must supply it.
	 */
	private AccountInfo myAccount;

	private EditText alipayNumber;
	private EditText alipayName;
	private EditText alipayPhone;
	private EditText alipayCode;
	private TextView getCode;

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.top_right_view:
				initData();
				break;
			case R.id.alipay_get_code:
				String phone = alipayPhone.getText().toString();
				// The phone is checked for emptiness and format before any progress dialog or SMS
				// request is started.
				if (StringUtils.isEmpty(phone))
					showToast("请输入手机号码");
				else if (StringUtils.checkPhoneNo(phone))
					getNetCode(phone);
				else
					showToast("手机号码输入错误");
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_alipay_account);
		myAccount = (AccountInfo) getIntent().getSerializableExtra("user");
		setTopBack(buttonListener);
		setTopTitle(R.string.user_alipay_account);
		setTopRight(R.string.save, buttonListener);

		alipayNumber = (EditText) findViewById(R.id.alipay_number);
		alipayName = (EditText) findViewById(R.id.alipay_name);
		alipayPhone = (EditText) findViewById(R.id.alipay_phone);
		alipayCode = (EditText) findViewById(R.id.alipay_code);

		getCode = (TextView) findViewById(R.id.alipay_get_code);
		getCode.setOnClickListener(buttonListener);

		initViewContent(alipayNumber, myAccount.getAlipay());
		initViewContent(alipayName, myAccount.getAlipay_name());
		initViewContent(alipayPhone, myAccount.getMobile());

		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		SMSSDK.registerEventHandler(new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// Packs event and result as arg1 and arg2 and data as obj in message 3, so
				// smsResult runs through handler rather than inside the SDK callback.
				handler.obtainMessage(3, event, result, data).sendToTarget();
			}
		});

	}

	private void initViewContent(EditText view, String text) {
		// Empty values leave the field's layout text untouched instead of setting an empty string.
		if (!StringUtils.isEmpty(text))
			view.setText(text);
	}

	private void initData() {
		String number = alipayNumber.getText().toString();
		String name = alipayName.getText().toString();
		String phone = alipayPhone.getText().toString();
		String code = alipayCode.getText().toString();

		// Fields are validated in screen order, and the first failure stops with one toast; the
		// code is submitted only when all of them pass.
		if (StringUtils.isEmpty(number))
			showToast("账号不能为空!");
		else if (StringUtils.isEmpty(name))
			showToast("账号不能为空!");
		else if (StringUtils.isEmpty(phone))
			showToast("请输入手机号码");
		else if (!StringUtils.checkPhoneNo(phone))
			showToast("手机号码输入错误");
		else if (StringUtils.isEmpty(code))
			showToast("请输入验证码!");
		else
			editingAlipayInfo(number, name, phone, code);
	}

	private void editingAlipayInfo(String number, String name, String phone,
			String code) {
		showProgressDialog(R.string.loading, false, null);
		// Only the code is sent here. The number and name are read again from the fields in
		// smsResult once verification completes, so edits made while waiting are what get saved.
		SMSSDK.submitVerificationCode("86", phone, code);
	}

	private void getNetCode(String phone) {
		showProgressDialog(R.string.loading, false, null);
		SMSSDK.getVerificationCode("86", phone);
	}

	/*
	 * 短信验证结果：验证码已发送时开始倒计时，验证通过时保存支付宝账号
	 */
	private void smsResult(int event, int result, Object data) {
		// The progress dialog shown by either request is hidden for every SMS result.
		hideProgressDialog();
		if (result == SMSSDK.RESULT_COMPLETE) {
			if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
				showToast("验证码已经发送");
				// delayedThread 只能 start 一次，每次倒计时在新线程里运行它
				new Thread(delayedThread).start();
			} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
				myAccount.setAlipay(alipayNumber.getText().toString());
				myAccount.setAlipay_name(alipayName.getText().toString());
				DbDao.getInstance().save(myAccount);
				finish();
			}
		} else {
			try {
				// On failure, data is treated as a Throwable whose message is JSON, and a
				// non-empty detail field is shown and ends handling. A cast or parse failure falls
				// through to the generic network error.
				String des = new JSONObject(((Throwable) data).getMessage()).optString("detail");
				if (!TextUtils.isEmpty(des)) {
					showToast(des);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			int resId = cn.smssdk.framework.utils.R.getStringRes(getThis(), "smssdk_network_error");
			// The generic message is shown only if the SDK's string resource is found.
			if (resId > 0)
				showToast(resId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the SDK callbacks so that results arriving after the screen is gone are not
		// posted to handler.
		SMSSDK.unregisterAllEventHandler();
	}

	Thread delayedThread = new Thread() {
		public void run() {
			// Counts down 30 steps one second apart, posting 29, 28 and so on down to 0 as message
			// 1, then message 2 to re-enable the button. An interrupted sleep still decrements the
			// count.
			int count = 30;
			while (count > 0) {
				count--;
				try {
					Thread.sleep(1000);
					Message message = handler.obtainMessage(1, count, 0);
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Message message = handler.obtainMessage(2);
			handler.sendMessage(message);
		}
	};

	/**
	 * Built during activity construction on the main thread, so the countdown thread and the SDK
	 * callback touch the views only through these messages.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				getCode.setEnabled(false);
				getCode.setText("" + msg.arg1 + "秒后重新获取");
				break;
			case 2:
				getCode.setEnabled(true);
				getCode.setText(R.string.verification_code_get);
				break;
			case 3:
				smsResult(msg.arg1, msg.arg2, msg.obj);
				break;
			}
		}
	};

}
