/*
 * Full-screen page for one dish image. newInstance stores a position and URL in the arguments,
 * onCreate reads the URL back, onCreateView inflates the layout and finds its ImageView, and
 * onViewCreated loads the URL into that view with the shared ImageLoader. The string mContent is
 * carried across recreation through the saved instance state. backToDetail finishes the host
 * activity.
 */
package com.ellenix.view.slider;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellenix.R;
import com.ellenix.ui.items.ItemDetailsViewImageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class SliderDishDetailContentFullScreen extends Fragment {

	/**
	 * Key under which mContent is saved in onSaveInstanceState and read back in onCreate.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";

	private static final String ARGUMENT_DETAIL_INDEX = "res_detail_index";
	private static final String ARGUMENT_IMAGE_DETAIL_URL = "res_detail_image_url";

	private ImageView bannerImageView;
	private String imageURL;

	private String mContent = "???";

	public static SliderDishDetailContentFullScreen newInstance(int index,
			String imageURL) {
		SliderDishDetailContentFullScreen f = new SliderDishDetailContentFullScreen();

		Bundle args = new Bundle();
		args.putInt(ARGUMENT_DETAIL_INDEX, index);
		args.putString(ARGUMENT_IMAGE_DETAIL_URL, imageURL);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mContent keeps its initial value unless a saved state that holds KEY_CONTENT is present.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		// Missing arguments leave the URL empty.
		imageURL = getArguments() != null ? getArguments().getString(
				ARGUMENT_IMAGE_DETAIL_URL) : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container no view is returned, so onViewCreated does not run and bannerImageView
		// stays null.
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.restaurant_detail_slider_content,
				container, false);
		bannerImageView = (ImageView) view.findViewById(R.id.slide_content);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Images are cached in memory and on disk, decoded as RGB_565 and downsampled by a power
		// of two.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(imageURL, bannerImageView,
				defaultOptions);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	/**
	 * Casts the host to ItemDetailsViewImageActivity before finishing it, so calling this from any
	 * other host throws ClassCastException.
	 */
	public void backToDetail(View v) {
		((ItemDetailsViewImageActivity) getActivity()).finish();
	}

}
