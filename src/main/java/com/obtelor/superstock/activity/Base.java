/*
 * Base activity for the app's screens: it locks each screen to portrait, initializes the shared
 * ImageLoader and registers the activity with ActivityFactory on create. It also gives subclasses
 * helpers for the top bar, logging, progress dialogs and toasts. Across the lifecycle it runs a
 * privacy lock. onResume starts a HomeListener that records a Home press in the "home_click"
 * preference. onRestart reads that flag and opens MyPrivacyUnlock when a logged-in user has the
 * privacy switch on and a password stored. onPause stops the watcher, so it relies on onResume
 * having run first.
 */
package com.obtelor.superstock.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.utils.UIHandler;

import com.obtelor.superstock.Application;
import com.obtelor.superstock.R;
import com.obtelor.superstock.domain.Enum.ToWebCat;
import com.obtelor.superstock.utils.UserUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import me.mivador.core.android.ActivityGlobal;
import me.mivador.core.util.InternetUtil;
import me.mivador.core.util.StringUtils;

public abstract class Base extends Activity {

	protected ProgressDialog progressDialog;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Non-null only between onResume, which creates it, and onPause, which stops and clears it.
	 */
	private HomeListener mHomeWatcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every subclass is forced to portrait, so the screen-size helpers below report portrait
		// width and height.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		MobclickAgent.setCatchUncaughtExceptions(true);
		// Lets ActivityFactory track this activity from creation onward.
		ActivityFactory.activityCreate(this);

	}

	public Base getThis() {
		return this;
	}

	public Base getActivity() {
		return getThis();
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Reads the default display's metrics each time it is called, for example 1080 on a 1080x1920
	 * portrait screen; initScreenH does the same for the height, 1920.
	 */
	public int initScreenW() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels; // 获取屏幕宽
		return screenWidth;
	}

	public int initScreenH() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels; // 获取屏幕高
		return screenHeight;
	}

	/**
	 * The current content view must contain top_back_view, or findViewById returns null and the
	 * cast view throws a NullPointerException.
	 */
	protected void setTopBack(View.OnClickListener backListener) {
		ImageView back = (ImageView) findViewById(R.id.top_back_view);
		back.setOnClickListener(backListener);
		back.setVisibility(View.VISIBLE);
	}

	protected void setTopLeft(int icon, View.OnClickListener backListener) {
		ImageView leftIcon = (ImageView) findViewById(R.id.top_back_view);
		leftIcon.setImageDrawable(getResources().getDrawable(icon));
		// A null listener leaves any click listener already on the view in place and only changes
		// the icon.
		if (backListener != null)
			leftIcon.setOnClickListener(backListener);
		leftIcon.setVisibility(View.VISIBLE);
	}

	protected void setTopLeft(int icon) {
		ImageView leftIcon = (ImageView) findViewById(R.id.top_back_view);
		leftIcon.setImageDrawable(getResources().getDrawable(icon));
		leftIcon.setVisibility(View.VISIBLE);
	}

	protected void setTopTitle(int title) {
		setTopTitle(getString(title));
	}

	/**
	 * Requires a scroll_layout ScrollView in the content view and scrolls it back to the top.
	 */
	public void initTop() {
		ScrollView sc = (ScrollView) findViewById(R.id.scroll_layout);
		sc.smoothScrollTo(0, 0);
	}

	protected void setTopTitle(String title) {
		TextView titleV = (TextView) findViewById(R.id.top_title);
		titleV.setText(title);
		titleV.setVisibility(View.VISIBLE);
	}

	protected void setTopRight(int title, View.OnClickListener listener) {
		setTopRight(getString(title), listener);
	}

	protected void setTopRight(String title, View.OnClickListener listener) {
		// The click listener and visibility go on the top_right_view container, while the text
		// goes into its top_right TextView.
		findViewById(R.id.top_right_view).setOnClickListener(listener);
		((TextView) findViewById(R.id.top_right)).setText(title);
		findViewById(R.id.top_right_view).setVisibility(View.VISIBLE);
	}

	protected void setTopRightIcon(int icon, View.OnClickListener listener) {
		ImageView rightIcon = (ImageView) findViewById(R.id.top_right_icon);
		rightIcon.setImageDrawable(getResources().getDrawable(icon));
		if (listener != null)
			rightIcon.setOnClickListener(listener);
		rightIcon.setVisibility(View.VISIBLE);
	}

	public void debug(String lineStr) {
		// Debug and error output share the "debug" tag and differ only in log level.
		Log.d("debug", lineStr);
	}

	public void error(String lineStr) {
		Log.e("debug", lineStr);
	}

	public void debug(int resId) {
		debug(getString(resId));
	}

	public void showProgressDialog(int resId, boolean cancelable,
			DialogInterface.OnCancelListener listener) {
		// A failure, such as showing a dialog when the window can't host one, is logged as an
		// error rather than thrown to the caller.
		try {
			progressDialog = ProgressDialog.show(this, null,
					getString(resId), true, cancelable, listener);
			progressDialog.show();
		} catch (Exception e) {
			error("progress dialog error");
			error(e.toString());
		}
	}

	public void hideProgressDialog() {
		try {
			// Clearing the field makes a second call a no-op, and any exception from dismiss is
			// swallowed.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	public void showToast(int message) {
		showToast(getString(message));
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	<P, T extends AsyncTask<P, ?, ?>> void startMyTask(T task, final P... params) {
		// Hands the task and its parameters to InternetUtil.startMyTask, which decides how the
		// task is executed.
		InternetUtil.startMyTask(task, params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh watcher is made on every resume, paired with the stopWatch in onPause.
		mHomeWatcher = new HomeListener(this);
		// Reset on each resume, so only a Home press after the latest resume counts: moving to
		// another of these screens and back leaves it false, while pressing Home sets it true for
		// the next onRestart.
		Application.setSpBoolean("home_click", false);
		mHomeWatcher
				.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
					@Override
					public void onHomePressed() {
						Application.setSpBoolean("home_click", true); // 标记home按键点击
					}

					@Override
					public void onHomeLongPressed() {
					}
				});
		mHomeWatcher.startWatch();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// All four checks must pass: for example Home pressed, user logged in, privacy switch on
		// and password set opens the unlock screen; with an empty stored password nothing happens.
		if (Application.getSpBoolean("home_click", false) && UserUtils.loginStatus()
				&& defSwitch() && !StringUtils.isEmpty(privacyPass())) {
			Intent intent = new Intent(getThis(),
					MyPrivacyUnlock.class);
			intent.putExtra("resume", true);
			startActivity(intent);
		}

	}

	public static String privacyPass() {
		// Returns an empty string when no password is stored, which onRestart treats as no lock.
		return ActivityGlobal.getSpString("privacy_password", "");
	}

	private boolean defSwitch() {
		return ActivityGlobal.getSpBoolean("privacy_pass_switch", false);
	}

	@Override
	protected void onPause() {
		// Stops listening before the activity leaves the foreground; a pause without a prior
		// onResume would hit a null watcher here.
		mHomeWatcher.stopWatch();
		mHomeWatcher = null;
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void runOnUIThread(final Runnable runnable, long delay) {
		// Delays by the given milliseconds through UIHandler and runs the runnable in its
		// callback, returning false from handleMessage.
		UIHandler.sendEmptyMessageDelayed(0, delay, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				runnable.run();
				return false;
			}
		});
	}
	public void toWebActivity(ToWebCat cat){
		Intent intent = new Intent(getThis(),ContainerContentsText.class);
		// The chosen category travels as the "cat" extra for ContainerContentsText to read.
		intent.putExtra("cat",  cat);
    	startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		// Logs the subclass's simple name so each screen's destruction shows up on standard
		// output.
		System.out.println(getClass().getSimpleName() + " onDestroy");
		super.onDestroy();
	}
}
