/*
 * Final step of password recovery. It takes the phone number and verification code passed in the
 * launching Intent, checks the new password twice locally and sends the reset request in the
 * background. On success it returns result code 652, so the verification screen that started it
 * can close too.
 */
package com.obtelor.superstock.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtelor.superstock.R;
import com.obtelor.superstock.net.StockNetAccess;
import com.obtelor.superstock.net.StockResult;

import me.mivador.core.util.InternetUtil;
import me.mivador.core.util.StringUtils;

public class ForgotPassword extends Base{

	private EditText newPass;
	private EditText confirmPass;
	private TextView submit;
	private String phone;
	private String code;
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.forgot_password_submit:
				initData();
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_layout);
		// Both extras are put by ForgotPasswordVerifyPhone; if either is absent it stays null and
		// is passed to resetPassword as is.
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		setTopBack(buttonListener);
		setTopTitle(R.string.update_pass);
		
		newPass = (EditText)findViewById(R.id.forgot_password_new_pass);
		confirmPass = (EditText)findViewById(R.id.forgot_password_pass_confirm);
		submit = (TextView)findViewById(R.id.forgot_password_submit);
		submit.setOnClickListener(buttonListener);
	}
	
	private boolean isPassTooShort(String pass){
		// Five characters or fewer fail. For example, "12345" is too short and "123456" passes.
		return 6 > pass.length();
	}
	
	private void initData(){
		String pass = newPass.getText().toString();
		String passConfirm = confirmPass.getText().toString();
		
		// The checks run in order: both fields must be non-empty, then at least six characters,
		// then equal. Only the first rule that fails is reported.
		if (StringUtils.isEmpty(pass)||StringUtils.isEmpty(passConfirm)) {
			showToast("密码不能为空!");
		} else {
			if (isPassTooShort(pass) || isPassTooShort(passConfirm)) {
				showToast("密码长度不能少于六位!");
			} else {
				if (!pass.equals(passConfirm)) {
					showToast("输入密码不一致");
				} else {
					resetPassword(phone, code, pass);
				}
			}
		}
	}
	
	private void resetPassword(final String phone, final String code, final String pass) {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, StockResult>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.loading, false, null);
			}

			@Override
			protected StockResult doInBackground(Object... params) {
				// The argument order differs from this method's own parameters, because pass comes
				// before code in this call.
				return StockNetAccess.resetPassword(phone, pass, code);
			}

			@Override
			protected void onPostExecute(StockResult result) {
				hideProgressDialog();
				showToast(result.getMessage());
				if (result.isSuccess()) {
					// 652 is the result code that ForgotPasswordVerifyPhone checks, together with
					// its request code 649, to finish itself.
					setResult(652);
					finish();
				}
			}
		});
	}
}
