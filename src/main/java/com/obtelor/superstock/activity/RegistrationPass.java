/*
 * Second registration step: asks for a password twice, stores it on the RegistrationKey received
 * from the caller and opens RegistrationInfo with request code 663. When RegistrationInfo comes
 * back with result 665, this screen finishes with result 664, passing the completion further up.
 */
package com.obtelor.superstock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtelor.superstock.R;
import com.obtelor.superstock.domain.RegistrationKey;

import me.mivador.core.util.StringUtils;

public class RegistrationPass extends Base {

	private EditText pass;
	private EditText passConfirm;

	private RegistrationKey regKey;

	private TextView submit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_pass_view);
		regKey = (RegistrationKey) getIntent().getSerializableExtra("regKey");
		setTopBack(buttonListener);
		setTopTitle(R.string.input_pass);
		/*
		 * pass
		 */
		pass = (EditText) findViewById(R.id.reg_pass);
		passConfirm = (EditText) findViewById(R.id.reg_pass_confirm);
		/*
		 * next
		 */
		submit = (TextView) findViewById(R.id.reg_pass_next);
		submit.setOnClickListener(buttonListener);

	}

	public View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.reg_pass_next:
				initRegtData();
				break;
			}
		}
	};

	private void initRegtData() {
		String userPass = pass.getText().toString();
		String userPassConfirm = passConfirm.getText().toString();
		// Checks run in order: empty, then shorter than six characters, then mismatch. Each
		// failure shows one toast and stops; for example "abc12" in both fields fails the length
		// check before equality is tested.
		if (StringUtils.isEmpty(userPass) || StringUtils.isEmpty(userPassConfirm)) {
			showToast("密码不能为空！");
			return;
		} else if (6 > userPass.length() || 6 > userPassConfirm.length()) {
			showToast("密码长度不能少于6位！");
			return;
		} else if (!userPass.equals(userPassConfirm)) {
			showToast("密码不一致！");
			return;
		}
		regKey.setPass(userPass);
		Intent intent = new Intent(this, RegistrationInfo.class);
		intent.putExtra("regKey", regKey);
		startActivityForResult(intent, 663);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code, such as backing out of RegistrationInfo, leaves this
		// screen open.
		if (requestCode == 663 && resultCode == 665) {
			setResult(664);
			finish();
		}
	}
}
