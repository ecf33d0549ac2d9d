/*
 * Shows a swipeable full-screen gallery of the PictureItem list passed as the "photo" extra,
 * opening at the "index" extra (0 if absent). A FragmentStatePagerAdapter builds an
 * EnlargeFragment from each item's getImg() value on demand. On a page change the listener finds
 * the selected page's ZoomImageView by a view tag equal to that value and resets it.
 */
package com.obtelor.superstock.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.obtelor.superstock.R;
import com.obtelor.superstock.domain.PictureItem;
import com.obtelor.superstock.slidePicture.EnlargeFragment;
import com.obtelor.superstock.slidePicture.ZoomImageView;

import java.util.ArrayList;

public class PictureSlideActivity extends FragmentActivity {

	private ViewPager mPager;
	private ArrayList<PictureItem> photos;
	private int index;
	private int lastPosition;

	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {

			// Ignores reselection of the page last handled; lastPosition starts at 0, not at
			// index.
			if (arg0 != lastPosition) {
				ZoomImageView img = (ZoomImageView) mPager.findViewWithTag(photos
						.get(arg0).getImg());
				img.resetImage();
				lastPosition = arg0;
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_gallery_layout);

		photos = (ArrayList<PictureItem>) getIntent().getSerializableExtra(
				"photo");
		index = getIntent().getIntExtra("index", 0);

		mPager = (ViewPager) findViewById(R.id.picture_gallery_pager);
		mPager.setAdapter(fragmentPagerAdp);
		mPager.setCurrentItem(index);
		mPager.setOnPageChangeListener(listener);

	}

	/**
	 * Initialized with the other fields, before onCreate runs, so it exists for setAdapter;
	 * getCount depends on photos being set first.
	 */
	private FragmentStatePagerAdapter fragmentPagerAdp = new FragmentStatePagerAdapter(
			getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Fragment getItem(int arg0) {

			return EnlargeFragment.newInstance(photos.get(arg0).getImg());
		}
	};

}
