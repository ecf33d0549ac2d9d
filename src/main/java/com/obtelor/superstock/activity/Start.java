/*
 * Launch screen that initializes ShareSDK, then immediately forwards to either the privacy unlock
 * screen or the main screen. It finishes itself so it does not stay on the back stack.
 */
package com.obtelor.superstock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.sharesdk.framework.ShareSDK;

import com.obtelor.superstock.R;
import com.obtelor.superstock.utils.UserUtils;

import me.mivador.core.android.ActivityGlobal;
import me.mivador.core.util.StringUtils;

public class Start extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);

		System.out.println("unlock---------------------------");
		// The unlock screen is chosen only when a user is logged in, the privacy switch preference
		// is on and a non-empty privacy password is stored; any false condition goes to
		// MainActivity.
		if (UserUtils.loginStatus() && defSwitch()
				&& !StringUtils.isEmpty(privacyPass()))
			startActivity(new Intent(this, MyPrivacyUnlock.class));
		else
			startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private static String privacyPass() {
		return ActivityGlobal.getSpString("privacy_password", "");
	}

	private boolean defSwitch() {
		return ActivityGlobal.getSpBoolean("privacy_pass_switch", false);
	}

}
