/*
 * A static helper that calls View.postOnAnimation, which needs API 16. The annotation only
 * silences lint and adds no runtime version check.
 */
package com.obtelor.superstock.widget.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	public static void postOnAnimation(View view, Runnable r) {		
		view.postOnAnimation(r);
	}
}
