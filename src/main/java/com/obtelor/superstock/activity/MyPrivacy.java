/*
 * Lets the user turn a privacy password on or off and set it, storing both under the
 * "privacy_password" and "privacy_pass_switch" preferences. isSwitch and passSwitch's selected
 * state are kept equal by taps, by typing in the first field and by editStatus. If a switched-on
 * password already exists and loginStatus() is true, saveData first sends the user to
 * MyPrivacyUnlock with request 441, and onActivityResult writes the preferences.
 */
package com.obtelor.superstock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtelor.superstock.R;
import com.obtelor.superstock.utils.UserUtils;

import me.mivador.core.android.ActivityGlobal;
import me.mivador.core.util.StringUtils;

public class MyPrivacy extends Base {

	private TextView passSwitch;
	private boolean isSwitch;
	private EditText pass;
	private EditText passConfirm;
	private boolean firstPass;
	/**
	 * Starts true so the warning in the confirm watcher shows once; later text typed there while
	 * the switch is off is just cleared.
	 */
	private boolean firstPassConfirm = true;

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.top_right_view:

				saveData();
				break;

			case R.id.my_privacy_pass_switch:

				isSwitch = !isSwitch;
				editStatus(isSwitch);
				break;

			}
		}
	};

	private TextWatcher passChangedListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any text in the first field turns the switch on and an empty field turns it off,
			// without clearing the confirm field as editStatus would.
			isSwitch = s.length() > 0;

			passSwitch.setSelected(isSwitch);

		};

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private TextWatcher passConfirmChangedListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		};

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			if (!passSwitch.isSelected()) {
				s.clear();

				if (firstPassConfirm)
					showToast("请开启隐私设置!");
				firstPassConfirm = false;

			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_privacy_layout);

		setTopBack(buttonListener);
		setTopTitle(R.string.privacy);
		setTopRight(R.string.save, buttonListener);

		pass = (EditText) findViewById(R.id.my_privacy_pass);

		passConfirm = (EditText) findViewById(R.id.my_privacy_pass_confirm);

		passSwitch = (TextView) findViewById(R.id.my_privacy_pass_switch);
		passSwitch.setOnClickListener(buttonListener);

		isSwitch = defSwitch();
		editStatus(isSwitch);

		// Attached after editStatus so its setup-time setText calls don't run the watchers or show
		// the confirm warning.
		pass.addTextChangedListener(passChangedListener);
		passConfirm.addTextChangedListener(passConfirmChangedListener);

	}

	private void saveData() {

		if (passSwitch.isSelected()) {

			String passWord = pass.getText().toString();

			String confirmPass = passConfirm.getText().toString();

			// Checks stop at the first failure: "12" and "12" fail the 4-character minimum, while
			// "1234" and "1235" reach the mismatch check.
			if (StringUtils.isEmpty(passWord)
					|| StringUtils.isEmpty(confirmPass)) {

				showToast("密码不能为空!");

			} else if (passWord.length() < 4) {

				showToast("隐私密码长度 小于 4位!");

			} else if (confirmPass.length() < 4) {

				showToast("确认密码长度 小于 4位！");

			} else if (!passWord.equals(confirmPass)) {

				showToast("密码与确认密码不一致！");

			} else {

				// An existing lock must be confirmed first; on result 443, onActivityResult
				// re-reads the new password from pass.
				if (UserUtils.loginStatus() && defSwitch()
						&& !StringUtils.isEmpty(privacyPass())) {
					Intent intent = new Intent(getThis(), MyPrivacyUnlock.class);
					intent.putExtra("resetLock", true);
					startActivityForResult(intent, 441);
				} else {
					ActivityGlobal.setSpString("privacy_password", passWord);
					ActivityGlobal.setSpBoolean("privacy_pass_switch", isSwitch);
					finish();
				}
			}
		} else {
			// Switching off with an existing lock needs the unlock screen, whose 442 result clears
			// both preferences; otherwise the screen closes without writing anything.
			if (UserUtils.loginStatus() && defSwitch()
					&& !StringUtils.isEmpty(privacyPass())) {
				Intent intent = new Intent(getThis(), MyPrivacyUnlock.class);
				intent.putExtra("unlock", true);
				startActivityForResult(intent, 441);
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result, such as the unlock screen being left with back, changes
		// nothing and keeps this screen open.
		if (441 == requestCode) {
			if (442 == resultCode) {

				ActivityGlobal.setSpString("privacy_password", "");
				ActivityGlobal.setSpBoolean("privacy_pass_switch", false);
				finish();
			} else if (443 == resultCode) {
				String passWord = pass.getText().toString();
				ActivityGlobal.setSpString("privacy_password", passWord);
				ActivityGlobal.setSpBoolean("privacy_pass_switch", isSwitch);
				finish();
			}
		}
	}

	private void editStatus(boolean isSwitch) {
		if (!isSwitch) {
			pass.setText("");
			passConfirm.setText("");
		}
		passSwitch.setSelected(isSwitch);

	}

	/**
	 * A missing key counts as on, so this and a non-empty privacyPass() decide whether saving
	 * needs the unlock screen.
	 */
	private boolean defSwitch() {
		return ActivityGlobal.getSpBoolean("privacy_pass_switch", true);
	}

}
