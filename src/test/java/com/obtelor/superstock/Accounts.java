/*
 * Test helpers that create accounts on the server through StockNetAccess and drive screens by
 * typing into fields and clicking views. newMobile hands out numbers from one counter, and
 * register and signIn create users. logIn goes through the Login activity and waits with Poll
 * until it finishes. tab, verifyBySms and refuses replay what the tab host, the SMS flow and the
 * form checks do. The server keeps its users for the whole JVM, so every test needs a fresh
 * number.
 */
package com.obtelor.superstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtelor.superstock.activity.Container;
import com.obtelor.superstock.activity.Login;
import com.obtelor.superstock.domain.Enum.UserSex;
import com.obtelor.superstock.net.StockNetAccess;
import com.obtelor.superstock.utils.DialogUtil;

import cn.smssdk.SMSSDK;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared steps of the account tests, run against the stand-in API server (see TestApplication).
 */
public final class Accounts {
	/**
	 * The random starting point below 50,000,000 keeps separate runs from reusing the same
	 * numbers. The atomic counter keeps numbers unique within a run, even across threads.
	 */
	private static final AtomicInteger next = new AtomicInteger(new Random().nextInt(50_000_000));

	private Accounts() {
	}

	/** A mobile number no test has registered yet (the server lives as long as the JVM). */
	public static String newMobile() {
		// Pads the counter to eight digits: 1234 gives 13900001234, an 11-digit number that
		// StringUtils.checkPhoneNo accepts.
		return String.format("139%08d", next.incrementAndGet());
	}

	/** Registers a user on the server; returns its id. */
	public static int register(String mobile, String password, String name) {
		assertTrue(StockNetAccess.register(mobile, password, 0, 0, UserSex.Woman, name).isSuccess());
		// The id is read from the data of a login made right after registering, not from the
		// register reply.
		return StockNetAccess.login(mobile, password, 0, 0).getData().getId();
	}

	/** Registers the mobile (password secret1, name 小王) and logs in with it; returns the user's id. */
	public static int signIn(String mobile) {
		int id = register(mobile, "secret1", "小王");
		logIn(mobile, "secret1");
		return id;
	}

	/** Logs in on the Login screen, as a user does. */
	public static void logIn(String mobile, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.login_name, mobile);
		type(login, R.id.login_pass, password);
		login.findViewById(R.id.user_login).performClick();
		// Login finishes only after its background request succeeds, so polling isFinishing waits
		// for that request and for the result the main looper runs. A refused login makes Poll
		// time out and fail the test.
		Poll.until(login::isFinishing);
	}

	/** Opens a tab's activity from the intent MainActivity gives the tab, as the tab host does. */
	public static <T extends Activity> T tab(Container tab) {
		// Copies the tab's intent and sets the tab's activity class on it, with the application as
		// the context.
		Intent intent = new Intent(tab.getIntent()).setClass(RuntimeEnvironment.getApplication(), tab.getActivity());
		@SuppressWarnings("unchecked")
		T activity = (T) Robolectric.buildActivity(tab.getActivity(), intent).setup().get();
		return activity;
	}

	/** Gets an SMS code for the mobile from the SMS stand-in and submits it on the screen. */
	public static void verifyBySms(Activity screen, String mobile, int phone, int getCode, int code, int submit) {
		type(screen, phone, mobile);
		screen.findViewById(getCode).performClick();
		// Runs the main-looper work posted by the click, so the SMS send has happened before
		// lastCode reads the code for this mobile.
		ShadowLooper.idleMainLooper();
		type(screen, code, SMSSDK.lastCode(mobile));
		screen.findViewById(submit).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Each case types its two texts into the fields and submits: the screen must toast the third. */
	public static void refuses(Activity screen, int first, int second, int submit, String[]... cases) {
		for (String[] c : cases) {
			type(screen, first, c[0]);
			type(screen, second, c[1]);
			screen.findViewById(submit).performClick();
			// Only the latest toast is checked, so every case must raise a toast of its own. A
			// case that raised none would be compared with the previous case's text.
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The title of the app's tips dialog while this test shows it, else null. */
	public static String tipsTitle() {
		Dialog tips = DialogUtil.tipsDialog;
		// tipsDialog is a static field that can outlive the test that set it. The ShadowDialog
		// check confirms the dialog was shown during this test.
		if (tips == null || !tips.isShowing() || !ShadowDialog.getShownDialogs().contains(tips))
			return null;
		return ((TextView) tips.findViewById(R.id.dialog_title)).getText().toString();
	}

}
