/*
 * Full-screen pager of zoomable images, with one IconEnlargeFragment per drawable resource id in
 * imageResIds. The state adapter creates fragments on demand. When a different page is selected,
 * the listener finds that page's ZoomImageView by a tag equal to its resource id as a string and
 * resets its zoom.
 */
package com.obtelor.superstock.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.obtelor.superstock.R;
import com.obtelor.superstock.slidePicture.ZoomImageView;

public class ZoomPicture extends FragmentActivity {

	private int[] imageResIds = new int[0];

	private ViewPager viewPager;

	private int lastPositon;

	private FragmentStatePagerAdapter fragmentPagerAdp = new FragmentStatePagerAdapter(
			getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return imageResIds.length;
		}

		@Override
		public Fragment getItem(int position) {
			return IconEnlargeFragment.newInstance(imageResIds[position]);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_picture_layout);
		viewPager = (ViewPager) findViewById(R.id.zoom_picture_pager);
		viewPager.setAdapter(fragmentPagerAdp);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int index) {
				// lastPositon starts at 0, so selecting the first page first does nothing. Moving
				// to any page other than the last selected one resets that page's image and
				// records its index.
				if (index != lastPositon) {
					ZoomImageView img = (ZoomImageView) viewPager
							.findViewWithTag(String.valueOf(imageResIds[index]));
					img.resetImage();
					lastPositon = index;
				}

			}
		});
	}
}
