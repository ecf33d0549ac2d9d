/*
 * A single Robolectric test that plays the launch path and prints the visible text. start builds
 * Start and takes the intent Start fired. It builds MainActivity from that intent, then builds the
 * current tab's activity from that tab's Container entry. settle waits for the background loads,
 * and print walks each window's view tree depth first. Nothing is asserted, so the test fails only
 * if a step throws.
 */
package com.obtelor.superstock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtelor.superstock.activity.Container;
import com.obtelor.superstock.activity.MainActivity;
import com.obtelor.superstock.activity.Start;
import com.obtelor.superstock.utils.DialogUtil;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way a launcher would: runs Start under Robolectric, follows its intent into
 * MainActivity, opens the current tab as the tab host would, and prints the texts on screen.
 * Run it with the README's start command. The app talks to the stand-in API server, which
 * TestApplication starts in process on a free port and names in stock.api before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws InterruptedException {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		// Takes the intent Start launched off the shadow's queue of started activities.
		Intent next = Shadows.shadowOf(start).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The tab tag is the name of a Container constant, so valueOf maps the current tab back to
		// its entry.
		Container tab = Container.valueOf(main.getTabHost().getCurrentTabTag());
		Intent tabIntent = new Intent(tab.getIntent()).setClass(main, tab.getActivity());
		Activity content = Robolectric.buildActivity(tab.getActivity(), tabIntent).setup().get();
		settle();

		System.out.println("== stand-in API server at " + System.getProperty("stock.api"));
		System.out.println("== " + next.getComponent().getShortClassName() + ", tab " + tab.getName());
		print(content.getWindow().getDecorView());
		print(main.getWindow().getDecorView());
		// A tips dialog has its own window and is not part of either decor view, so it is printed
		// separately.
		Dialog dialog = DialogUtil.tipsDialog;
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
	}

	/**
	 * Runs the main looper until the screens' background loads (AsyncTasks) are done and their
	 * results are shown, at most 5 s.
	 */
	private static void settle() throws InterruptedException {
		// AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor, and the cast exposes its active
		// count and queue.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 5000;
		do {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		} while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
		// One last idle shows the results of a task that finished during the final sleep.
		ShadowLooper.idleMainLooper();
	}

	private static void print(View view) {
		// An INVISIBLE or GONE view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
