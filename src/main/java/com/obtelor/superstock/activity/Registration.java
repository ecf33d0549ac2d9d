/*
 * First step of sign-up. The user enters a mobile number, requests an SMS code through SMSSDK,
 * then submits it. A verified code opens RegistrationPass with a RegistrationKey holding the
 * number. SMSSDK results reach the EventHandler registered in onCreate, which passes event, result
 * and data to the main-thread handler. When a code is sent, the button is disabled and a 30-second
 * countdown relabels it each second. If RegistrationPass returns result 664, this screen finishes
 * too.
 */
package com.obtelor.superstock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obtelor.superstock.domain.RegistrationKey;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.framework.utils.R;

import me.mivador.core.util.StringUtils;

import org.json.JSONObject;

/**
 * 注册第一步：手机号码与短信验证码，验证通过后设置密码
 */
public class Registration extends Base {

	private EditText phone;
	private EditText code;
	private TextView getCode;
	private TextView next;

	// 填写从短信SDK应用后台注册得到的APPKEY
	private static String APPKEY = "YOUR_APPKEY";
	// 填写从短信SDK应用后台注册得到的APPSECRET
	private static String APPSECRET = "YOUR_APPSECRET";

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// The app's own R is written out in full because plain R here is the SMSSDK utility
			// class used for getStringRes.
			case com.obtelor.superstock.R.id.top_back_view:
				finish();
				break;
			case com.obtelor.superstock.R.id.reg_get_code:
				String phoneNumber = phone.getText().toString().trim();
				if (StringUtils.isEmpty(phoneNumber)) {
					showToast("请输入手机号码");
				} else if (StringUtils.checkPhoneNo(phoneNumber)) {
					showProgressDialog(com.obtelor.superstock.R.string.loading, false, null);
					// The number is sent with country code 86. The reply arrives later through
					// handler, which hides this dialog.
					SMSSDK.getVerificationCode("86", phoneNumber);
				} else {
					showToast("手机号码输入错误");
				}
				break;
			case com.obtelor.superstock.R.id.reg_next:
				initData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Seconds left in the countdown. countDown decrements it and resets it to 30 when it reaches
	 * zero.
	 */
	int time = 30;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog is hidden for every SMSSDK event, success or failure, before the
			// result is examined.
			hideProgressDialog();
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					Toast.makeText(getApplicationContext(), "验证成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(Registration.this, RegistrationPass.class);
					intent.putExtra("regKey", new RegistrationKey(phone.getText().toString().trim()));
					// Request code 662 is matched in onActivityResult.
					startActivityForResult(intent, 662);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
					getCode.setEnabled(false);
					countDown();
				}
			} else {
				// On failure, data is treated as a Throwable whose message is JSON, and its detail
				// field is shown when present. Any other shape throws inside the try and falls
				// through to the SDK network-error string.
				try {
					Throwable throwable = (Throwable) data;
					JSONObject object = new JSONObject(throwable.getMessage());
					String des = object.optString("detail");
					if (!TextUtils.isEmpty(des)) {
						showToast(des);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// getStringRes looks the name up among SMSSDK's resources, and a toast is shown
				// only for a positive id.
				int resId = R.getStringRes(getThis(), "smssdk_network_error");
				if (resId > 0) {
					Toast.makeText(getThis(), resId, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.obtelor.superstock.R.layout.registration_view);

		setTopBack(buttonListener);
		setTopTitle(com.obtelor.superstock.R.string.registration);
		phone = (EditText) findViewById(com.obtelor.superstock.R.id.reg_mobile_number);
		code = (EditText) findViewById(com.obtelor.superstock.R.id.reg_code);
		getCode = (TextView) findViewById(com.obtelor.superstock.R.id.reg_get_code);
		next = (TextView) findViewById(com.obtelor.superstock.R.id.reg_next);

		getCode.setOnClickListener(buttonListener);
		next.setOnClickListener(buttonListener);

		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				// Posting to handler moves the result onto the main thread, where the handler was
				// created, so the views can be touched there.
				handler.sendMessage(msg);
			}
		};

		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		SMSSDK.registerEventHandler(eh);
	}

	private void initData() {
		String phoneNumber = phone.getText().toString().trim();
		String phoneCode = code.getText().toString().trim();
		if (StringUtils.isEmpty(phoneNumber)) {
			showToast("请输入手机号码");
			return;
		}
		if (StringUtils.isEmpty(phoneCode)) {
			showToast("请输入验证码");
			return;
		}
		if (StringUtils.checkPhoneNo(phoneNumber)) {
			showProgressDialog(com.obtelor.superstock.R.string.loading, false, null);
			SMSSDK.submitVerificationCode("86", phoneNumber, phoneCode);
		} else {
			showToast("手机号码输入错误");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 664 from request 662 closes this step. Any other result leaves the user here
		// to retry.
		if (requestCode == 662 && resultCode == 664) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every SMSSDK event handler, not only the one registered by this screen.
		SMSSDK.unregisterAllEventHandler();
	}

	/*
	 * 30秒后才能重新获取验证码
	 */
	private void countDown() {
		// Each tick runs a second after the previous one: time goes 29, 28, … and the label shows
		// the remaining seconds. At 0 the unreceived-code text is shown, the button is enabled
		// again, and time goes back to 30 for the next request.
		runOnUIThread(new Runnable() {
			public void run() {
				time--;
				if (time == 0) {
					int resId = R.getStringRes(getThis(), "smssdk_unreceive_identify_code");
					if (resId > 0) {
						getCode.setText(Html.fromHtml(getString(resId, time)));
					}
					getCode.setEnabled(true);
					time = 30;
				} else {
					int resId = R.getStringRes(getThis(), "smssdk_receive_msg");
					if (resId > 0) {
						getCode.setText(Html.fromHtml(getString(resId, time)));
					}
					getCode.setEnabled(false);
					// Reposts this same Runnable with a 1000 delay, continuing the chain until
					// time reaches 0.
					runOnUIThread(this, 1000);
				}
			}
		}, 1000);
	}
}
