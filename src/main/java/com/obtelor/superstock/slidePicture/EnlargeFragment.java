/*
 * One page of an image viewer: newInstance puts the image URI into the arguments under "img", and
 * onCreateView builds a ZoomImageView that loads that URI through Universal Image Loader and
 * finishes the host activity on a single tap.
 */
package com.obtelor.superstock.slidePicture;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片浏览的一页：可缩放的图片，单击关闭。
 */
public class EnlargeFragment extends Fragment {

	public static EnlargeFragment newInstance(String img) {
		EnlargeFragment fragment = new EnlargeFragment();
		Bundle args = new Bundle();
		args.putString("img", img);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ZoomImageView imgView = new ZoomImageView(getActivity());
		// getArguments() holds "img" only when the fragment was built through newInstance.
		String img = getArguments().getString("img");
		imgView.setTag(img);
		imgView.setClickListener(new ZoomImageView.ClickListener() {

			@Override
			public void onClick() {
				getActivity().finish();
			}
		});
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Initialises the global ImageLoader with the default configuration only when nothing has
		// initialised it, so an existing configuration is kept.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		imageLoader.displayImage(img, imgView);
		return imgView;
	}
}
