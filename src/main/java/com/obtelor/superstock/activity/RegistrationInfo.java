/*
 * Collects the nickname and gender for a new account, writes them and a default birthday into the
 * RegistrationKey handed over by the password step, and submits the registration on a background
 * task. Clicks on the top back view, both gender rows, the agreement text and the submit button
 * all go through buttonListener. After a successful registration a confirm dialog appears, and
 * accepting it returns result 665 with the updated key to the caller. Once registration has
 * succeeded, the back key also returns 665.
 */
package com.obtelor.superstock.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtelor.superstock.Application;
import com.obtelor.superstock.R;
import com.obtelor.superstock.domain.Enum.UserSex;
import com.obtelor.superstock.domain.Enum.ToWebCat;
import com.obtelor.superstock.domain.RegistrationKey;
import com.obtelor.superstock.net.StockNetAccess;
import com.obtelor.superstock.net.StockResult;
import com.obtelor.superstock.utils.CommonTool;
import com.obtelor.superstock.utils.CommonUtil;
import com.obtelor.superstock.utils.DialogUtil;

import java.util.Calendar;

import me.mivador.core.Callback;
import me.mivador.core.android.ActivityGlobal;
import me.mivador.core.util.InternetUtil;
import me.mivador.core.util.StringUtils;

public class RegistrationInfo extends Base {
	/**
	 * Set only inside the nickname tip dialog's callback. After that, clicks on the nickname field
	 * stop trying to show the tip.
	 */
	private boolean showNickTips = false;

	/**
	 * Carries the phone and password from the previous screen. It is updated in place with the
	 * nickname and age and handed back on success.
	 */
	private RegistrationKey regKey;

	private EditText nickname;

	private RelativeLayout femaleView;
	private ImageView femaleIcon;
	private ImageView femaleSelectIcon;
	private TextView gender_female;

	private RelativeLayout maleView;
	private ImageView maleIcon;
	private ImageView maleSelectIcon;
	private TextView gender_male;

	private TextView pact;

	private TextView submit;

	/**
	 * Stays null until a gender row is tapped, and submission is refused while it is null.
	 */
	private UserSex gender;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_info_view);
		regKey = (RegistrationKey) getIntent().getSerializableExtra("regKey");
		setTopBack(buttonListener);
		setTopTitle(R.string.registration_info);
		// birthdayCalendar is assigned only here, so this default is always what gets formatted
		// into the key's age on submit.
		birthdayCalendar = CommonUtil.setDefBirthday(Calendar.getInstance());
		/*
		 * nick name
		 */
		nickname = (EditText) findViewById(R.id.reg_nickname);
		/*
		 * gender
		 */
		femaleView = (RelativeLayout) findViewById(R.id.gender_female_view);
		femaleIcon = (ImageView) findViewById(R.id.gender_female_icon);
		femaleSelectIcon = (ImageView) findViewById(R.id.gender_female_select_icon);
		gender_female = (TextView) findViewById(R.id.gender_female);
		maleView = (RelativeLayout) findViewById(R.id.gender_male_view);
		maleIcon = (ImageView) findViewById(R.id.gender_male_icon);
		maleSelectIcon = (ImageView) findViewById(R.id.gender_male_select_icon);
		gender_male = (TextView) findViewById(R.id.gender_male);
		/*
		 * user pact and submit
		 */
		pact = (TextView) findViewById(R.id.reg_pact);
		submit = (TextView) findViewById(R.id.reg_info_submit);

		nickname.setOnClickListener(nickNameListener);
		femaleView.setOnClickListener(buttonListener);
		maleView.setOnClickListener(buttonListener);
		pact.setOnClickListener(buttonListener);
		submit.setOnClickListener(buttonListener);
		highlightPactText();
	}

	/*
	 * 高亮用户协议文字的末尾部分
	 */
	private void highlightPactText() {
		String pactText = getString(R.string.registration_pact_view);
		// Highlights the last six characters of the agreement text; for a 20-character string the
		// range is 14 to 20.
		CommonTool.initGoldTips(pact, pactText, pactText.length() - 6,
				pactText.length());
	}

	/*
	 * birthday
	 */
	private Calendar birthdayCalendar;
	private View.OnClickListener nickNameListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tip is attempted on every click until its dialog callback sets showNickTips.
			if (!showNickTips)
				firstTips();
		}
	};
	public View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_view:
				finish();
				break;
			case R.id.gender_female_view:
				selectGender(false);
				break;
			case R.id.gender_male_view:
				selectGender(true);
				break;
			case R.id.reg_pact:
				toWebActivity(ToWebCat.user_agreement);
				break;
			case R.id.reg_info_submit:
				initRegistData();
				break;
			}
		}
	};

	/*
	 * 出生日期字符串
	 */
	private String formatBirthday() {
		return CommonUtil.getTime(birthdayCalendar);
	}

	/*
	 * 获取注册信息内容
	 */
	private void initRegistData() {
		String nick = nickname.getText().toString();

		// Nickname is checked before gender, so only the first missing item is reported.
		if (StringUtils.isEmpty(nick)) {
			showToast("昵称不能为空!");
		} else if (gender == null) {
			showToast("请选择性别!");
		} else {

			regKey.setNickName(nick);
			// The age stored on the key is the string CommonUtil.getTime builds from the birthday
			// calendar.
			regKey.setAge(formatBirthday());
			// The password sent is the one RegistrationPass stored on regKey before starting this
			// screen.
			netRegData(regKey.getPhone(), regKey.getPass(), gender, nick);
		}
	}

	private void netRegData(final String mobile, final String password,
			final UserSex gender, final String name) {
		// Coordinates come from stored preference strings that default to "0" when absent. They
		// are parsed on the calling thread before the task starts, so a stored value that is not
		// numeric makes parseDouble throw here.
		final double longitude = Double.parseDouble(Application.getSpString(
				"Longitude_string", "0"));
		final double latitude = Double.parseDouble(Application.getSpString(
				"Latitude_string", "0"));
		InternetUtil.startMyTask(new AsyncTask<Object, Object, StockResult>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.loading, true, null);
			}

			@Override
			protected StockResult doInBackground(Object... params) {
				return StockNetAccess.register(mobile, password, longitude,
						latitude, gender, name);
			}

			@Override
			protected void onPostExecute(StockResult result) {
				// The dialog is hidden before the result is examined, so it closes on both success
				// and failure.
				hideProgressDialog();
				System.out.println("Registration  result  =  " + result);
				if (result.isSuccess()) {
					// Recorded so that a later back key press still reports success to the caller,
					// even if the confirm dialog was never accepted.
					regSuccess = true;
					regSuccessTips();
				}else
					showToast(result.getMessage());
			}
		});

	}

	private boolean regSuccess = false;

	private void regSuccessTips() {
		DialogUtil.tipsDialog(this, R.string.regist_success_tips,
				R.string.yj_sure, new Callback<Boolean>() {
					public void call(Boolean... vs) {
						// Only a true first value closes the screen with result 665;
						// RegistrationPass matches that code against its own request 663.
						if (vs[0]) {
							Intent data = new Intent();
							if (regKey != null)
								data.putExtra("regKey", regKey);
							setResult(665, data);
							finish();
						}
					};
				});
	}

	/*
	 * 性别修改
	 */
	private void selectGender(boolean male) {
		// The female and male widgets are always set to opposite states, so exactly one row looks
		// selected and gender matches it.
		femaleIcon.setSelected(!male);
		femaleSelectIcon.setVisibility(male ? View.INVISIBLE : View.VISIBLE);
		gender_female.setSelected(!male);
		maleIcon.setSelected(male);
		maleSelectIcon.setVisibility(male ? View.VISIBLE : View.INVISIBLE);
		gender_male.setSelected(male);
		gender = male ? UserSex.Male : UserSex.Woman;
	}

	private void firstTips() {
		boolean mail_first_tips = ActivityGlobal.getSpBoolean(
				"mail_first_tips", false);
		// The tip dialog is skipped entirely when the stored flag is true.
		if (!mail_first_tips) {
			DialogUtil.tipsDialog(RegistrationInfo.this,
					R.string.nick_name_tips, R.string.yj_sure,
					new Callback<Boolean>() {
						@Override
						public void call(Boolean... vs) {
							showNickTips = true;
						}
					});
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down half of the back key is handled. It is consumed, so the default back
		// handling does not also run.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Without a recorded success no result is set here, so the caller does not see
				// 665.
				if (regSuccess)
					setResult(665);
				finish();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
