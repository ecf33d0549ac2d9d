/*
 * Drives three picture screens by synthesizing raw touch events: touch sends one MotionEvent at a
 * fixed point, tap and doubleTap build gestures from it, and scale reads the horizontal zoom
 * factor back from the view's image matrix. The gallery test records the fit scale once the first
 * image is ready. It then checks that a double tap doubles that scale, that paging away and back
 * restores it, and that a single tap finishes the activity. The second test opens ZoomPicture with
 * an empty pager, lays an icon fragment over it and checks that a tap closes it, then checks that
 * VersionUpdate shows the app name.
 */
package com.obtelor.superstock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtelor.superstock.Poll;
import com.obtelor.superstock.R;
import com.obtelor.superstock.domain.PictureItem;
import com.obtelor.superstock.slidePicture.ZoomImageView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** PictureSlideActivity, ZoomPicture and VersionUpdate, which nothing in the app starts yet. */
@RunWith(RobolectricTestRunner.class)
public class PictureScreensTest {

	/**
	 * Every event lands at (40, 40) with no meta state, and recycle hands the event back to the
	 * pool right after dispatch, so it must not be kept.
	 */
	private static void touch(View view, int action, long downTime, long time) {
		MotionEvent event = MotionEvent.obtain(downTime, time, action, 40, 40, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, t, t);
		// The up follows the down by 50 ms, well under the long-press timeout, so the pair counts
		// as a tap.
		touch(view, MotionEvent.ACTION_UP, t, t + 50);
	}

	/**
	 * The second down comes 150 ms after the first, inside the double-tap window. The looper then
	 * runs 500 ms ahead so that delayed gesture callbacks fire before the caller reads the scale.
	 */
	private static void doubleTap(View view) {
		long t = SystemClock.uptimeMillis();
		tap(view);
		touch(view, MotionEvent.ACTION_DOWN, t + 150, t + 150);
		touch(view, MotionEvent.ACTION_UP, t + 150, t + 200);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/**
	 * Only the horizontal scale entry is read, and the assertions compare it against the fit value
	 * recorded before any gesture.
	 */
	private static float scale(ZoomImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Test
	public void gallerySwipesResetTheZoomAndATapCloses() {
		ArrayList<PictureItem> photos = new ArrayList<PictureItem>();
		photos.add(new PictureItem("drawable://" + R.drawable.app_logo));
		photos.add(new PictureItem("drawable://" + R.drawable.my_bg));
		PictureSlideActivity gallery = Robolectric.buildActivity(PictureSlideActivity.class,
				new Intent().putExtra("photo", photos).putExtra("index", 0)).setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.picture_gallery_pager);
		assertEquals(2, pager.getAdapter().getCount());
		ZoomImageView first = (ZoomImageView) pager.findViewWithTag(photos.get(0).getImg());
		// Loading and layout finish later, so the fit scale means something only once a drawable
		// is set and the view has a width. Reading it earlier would capture a matrix from before
		// layout.
		Poll.until(() -> first.getDrawable() != null && first.getWidth() > 0);
		float fit = scale(first);

		doubleTap(first);
		// With a fit of 0.5, for example, the scale must read 1.0 after the double tap, within
		// 0.001.
		assertEquals(2 * fit, scale(first), 0.001f);
		assertFalse(gallery.isFinishing());
		// Moving to page 1 and back must return page 0 to its fit scale.
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		assertEquals(fit, scale(first), 0.001f);

		tap(first);
		// The looper is advanced so that a single-tap confirmation held back for the double-tap
		// window runs before finishing is checked.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void zoomPictureAndVersionUpdateOpen() {
		ZoomPicture zoom = Robolectric.buildActivity(ZoomPicture.class).setup().get();
		// Started without extras, ZoomPicture's pager holds no pages.
		assertEquals(0, ((ViewPager) zoom.findViewById(R.id.zoom_picture_pager)).getAdapter().getCount());
		zoom.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, IconEnlargeFragment.newInstance(R.drawable.app_logo)).commit();
		zoom.getSupportFragmentManager().executePendingTransactions();
		// The fragment's image is tagged with its resource id as a string. It is searched from the
		// decor view because the fragment was added to android.R.id.content.
		ZoomImageView icon = (ZoomImageView) zoom.getWindow().getDecorView()
				.findViewWithTag(String.valueOf(R.drawable.app_logo));
		assertNotNull(icon.getDrawable());
		tap(icon);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(zoom.isFinishing());

		VersionUpdate version = Robolectric.buildActivity(VersionUpdate.class).setup().get();
		// Child 1 of the layout's root is expected to be the text showing the app name.
		ViewGroup screen = (ViewGroup) ((ViewGroup) version.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(version.getString(R.string.app_name), ((TextView) screen.getChildAt(1)).getText().toString());
	}
}
