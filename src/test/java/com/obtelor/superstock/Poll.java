/*
 * until checks the condition right after each idle and before testing the deadline, so a condition
 * that becomes true on the last round still passes.
 */
package com.obtelor.superstock;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Waits for work done on other threads (AsyncTasks, the image loader, timers) while the main
 * looper runs what they post: polls every 25 ms, fails after 5 s.
 */
public final class Poll {

	public static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure instead of continuing to poll.
				throw new AssertionError(e);
			}
		}
	}
}
