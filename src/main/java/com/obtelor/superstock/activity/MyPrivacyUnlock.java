/*
 * A four-digit PIN pad that checks typed digits against the "privacy_password" preference. Digit
 * and delete taps edit the unlockPass buffer, passShow mirrors its length onto the dots in
 * showPass, and the fourth digit triggers the comparison. A match returns 442 for the unlock or
 * resume extra, returns 443 for resetLock (MyPrivacy reads both under request 441), or otherwise
 * starts MainActivity. A mismatch clears the buffer.
 */
package com.obtelor.superstock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtelor.superstock.R;

import me.mivador.core.android.ActivityGlobal;
import me.mivador.core.util.StringUtils;

public class MyPrivacyUnlock extends Base {

	private ImageView avatar;
	private ImageView unlockPass_1;
	private ImageView unlockPass_2;
	private ImageView unlockPass_3;
	private ImageView unlockPass_4;
	private LinearLayout showPass;

	private LinearLayout buttonView;

	private TextView button_1;
	private TextView button_2;
	private TextView button_3;
	private TextView button_4;
	private TextView button_5;
	private TextView button_6;
	private TextView button_7;
	private TextView button_8;
	private TextView button_9;
	private TextView button_0;
	private FrameLayout delete;
	/**
	 * Created in onResume, so it exists before any tap; it is also replaced on a mismatch or when
	 * delete removes the last digit.
	 */
	private StringBuilder unlockPass;
	/**
	 * Mode flags read from the launching Intent in onCreate; they pick the result on a match and
	 * the back-key behaviour.
	 */
	private boolean isUnlock;

	private boolean isResetLock;
	private boolean isResume;

	/**
	 * Forgot-password button: opens Login with the login extra and finishes without setting a
	 * result, so a caller waiting on 441 gets neither 442 nor 443.
	 */
	private View.OnClickListener loginListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyPrivacyUnlock.this, Login.class);
			intent.putExtra("login", true);
			startActivity(intent);
			finish();
		}
	};

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.privacy_unlock_button_1:

				unlockPass.append("1");

				break;

			case R.id.privacy_unlock_button_2:

				unlockPass.append("2");
				break;

			case R.id.privacy_unlock_button_3:

				unlockPass.append("3");
				break;

			case R.id.privacy_unlock_button_4:

				unlockPass.append("4");
				break;

			case R.id.privacy_unlock_button_5:

				unlockPass.append("5");
				break;

			case R.id.privacy_unlock_button_6:

				unlockPass.append("6");
				break;

			case R.id.privacy_unlock_button_7:

				unlockPass.append("7");
				break;

			case R.id.privacy_unlock_button_8:

				unlockPass.append("8");
				break;

			case R.id.privacy_unlock_button_9:

				unlockPass.append("9");
				break;

			case R.id.privacy_unlock_button_0:

				unlockPass.append("0");
				break;

			case R.id.privacy_unlock_button_delete:

				// Delete is ignored on an empty buffer and drops the last digit otherwise, e.g.
				// "72" becomes "7" and "7" becomes empty.
				if (!StringUtils.isEmpty(unlockPass.toString())) {
					int length = unlockPass.length();

					if (1 == length) {
						unlockPass = new StringBuilder();
					} else {
						unlockPass = unlockPass.delete(length - 1, length);
					}

				}
				break;

			}

			// Redrawn after every tap, even one that changes nothing, so the dots match the buffer
			// before the length check.
			passShow();
			if (!StringUtils.isEmpty(unlockPass.toString())) {
				// Compared only at exactly 4 digits; a match finishes and a mismatch resets to
				// empty, so the next entry starts from the first digit.
				if (unlockPass.length() == 4) {

					String spPass = ActivityGlobal.getSpString(
							"privacy_password", "");

					if (spPass.equals(unlockPass.toString())) {

						// unlock and resume are tested before resetLock, so an Intent carrying
						// both unlock and resetLock returns 442.
						if (isUnlock || isResume) {

							setResult(442);

						} else if (isResetLock) {

							setResult(443);

						} else {

							startActivity(new Intent(MyPrivacyUnlock.this,
									MainActivity.class));

						}
						finish();

					} else {
						showToast("密码输入错误!");
						unlockPass = new StringBuilder();
						passShow();

					}

				}
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_privacy_unlock);

		isUnlock = getIntent().getBooleanExtra("unlock", false);

		isResetLock = getIntent().getBooleanExtra("resetLock", false);

		isResume = getIntent().getBooleanExtra("resume", false);

		setTopTitle(R.string.privacy);

		setTopRight(R.string.forgot_password, loginListener);

		avatar = (ImageView) findViewById(R.id.account_avatar);

		unlockPass_1 = (ImageView) findViewById(R.id.privacy_unlock_1);

		unlockPass_2 = (ImageView) findViewById(R.id.privacy_unlock_2);

		unlockPass_3 = (ImageView) findViewById(R.id.privacy_unlock_3);

		unlockPass_4 = (ImageView) findViewById(R.id.privacy_unlock_4);

		showPass = (LinearLayout) findViewById(R.id.privacy_unlock_pass_show);

		buttonView = (LinearLayout) findViewById(R.id.privacy_unlock_button_view);

		button_1 = (TextView) findViewById(R.id.privacy_unlock_button_1);

		button_2 = (TextView) findViewById(R.id.privacy_unlock_button_2);

		button_3 = (TextView) findViewById(R.id.privacy_unlock_button_3);

		button_4 = (TextView) findViewById(R.id.privacy_unlock_button_4);

		button_5 = (TextView) findViewById(R.id.privacy_unlock_button_5);

		button_6 = (TextView) findViewById(R.id.privacy_unlock_button_6);

		button_7 = (TextView) findViewById(R.id.privacy_unlock_button_7);

		button_8 = (TextView) findViewById(R.id.privacy_unlock_button_8);

		button_9 = (TextView) findViewById(R.id.privacy_unlock_button_9);

		button_0 = (TextView) findViewById(R.id.privacy_unlock_button_0);

		delete = (FrameLayout) findViewById(R.id.privacy_unlock_button_delete);

		button_1.setOnClickListener(buttonListener);

		button_2.setOnClickListener(buttonListener);

		button_3.setOnClickListener(buttonListener);

		button_4.setOnClickListener(buttonListener);

		button_5.setOnClickListener(buttonListener);

		button_6.setOnClickListener(buttonListener);

		button_7.setOnClickListener(buttonListener);

		button_8.setOnClickListener(buttonListener);

		button_9.setOnClickListener(buttonListener);

		button_0.setOnClickListener(buttonListener);

		delete.setOnClickListener(buttonListener);

	}

	private void passShow() {

		if (StringUtils.isEmpty(unlockPass.toString())) {

			initShowView();

		} else {

			initShowView();

			int length = unlockPass.length();
			for (int i = 0; i < length; i++) {

				// Highlights the first length dots, e.g. "12" selects children 0 and 1; the null
				// check skips indexes with no child.
				if (showPass != null && showPass.getChildAt(i) != null)
					showPass.getChildAt(i).setSelected(true);
			}

		}

	}

	private void initShowView() {
		// Deselects every dot so passShow redraws from scratch, which is how a shorter buffer
		// after delete loses its highlight.
		int childCount = showPass.getChildCount();
		for (int i = 0; i < childCount; i++) {

			if (showPass != null && showPass.getChildAt(i) != null)
				showPass.getChildAt(i).setSelected(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each return to the foreground starts a fresh entry, discarding digits typed before
		// leaving.
		unlockPass = new StringBuilder();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean handled = true;
		// Only back key down is consumed: it finishes without a result for unlock or resetLock and
		// otherwise calls ActivityFactory.killAll(); all other events go to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (isUnlock || isResetLock) {
				finish();
			} else {

				ActivityFactory.killAll();

			}
		} else {

			handled = super.dispatchKeyEvent(event);
		}
		return handled;

	}
}
