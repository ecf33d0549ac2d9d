/*
 * Shows one drawable full-screen in a zoomable image view. The resource id travels in the fragment
 * arguments under the key "url", and a tap on the image finishes the hosting activity.
 */
package com.obtelor.superstock.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtelor.superstock.slidePicture.ZoomImageView;

public class IconEnlargeFragment extends Fragment {

	/**
	 * Use this factory rather than the constructor, because onCreateView reads the id from the
	 * arguments and getArguments is null when setArguments was never called.
	 */
	public static IconEnlargeFragment newInstance(int imageResId) {
		IconEnlargeFragment fragment = new IconEnlargeFragment();
		Bundle args = new Bundle();
		args.putInt("url", imageResId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ZoomImageView img = new ZoomImageView(getActivity());
		int imageResId = getArguments().getInt("url");
		img.setImageResource(imageResId);
		// The tag holds the same resource id as a decimal string.
		img.setTag(String.valueOf(imageResId));
		img.setClickListener(new ZoomImageView.ClickListener() {

			@Override
			public void onClick() {
				getActivity().finish();
			}
		});
		return img;
	}
}
