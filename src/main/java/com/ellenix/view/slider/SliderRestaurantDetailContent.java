/*
 * Inline restaurant image page hosted by RestaurantDetailsActivity. It loads one image URL into
 * its ImageView and, when tapped, opens RestaurantDetailsViewImageActivity with the host's image
 * list and this page's position. onCreate reads the position and URL that newInstance put in the
 * arguments, onCreateView inflates the layout and installs the tap handler, and onViewCreated
 * loads the image. mContent is saved and restored under KEY_CONTENT.
 */
package com.ellenix.view.slider;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellenix.R;
import com.ellenix.ui.restaurant.RestaurantDetailsActivity;
import com.ellenix.ui.restaurant.RestaurantDetailsViewImageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class SliderRestaurantDetailContent extends Fragment {

	private static final String KEY_CONTENT = "TestFragment:Content";

	/**
	 * Argument keys written by newInstance and read back in onCreate.
	 */
	private static final String ARGUMENT_DETAIL_INDEX = "res_detail_index";
	private static final String ARGUMENT_IMAGE_DETAIL_URL = "res_detail_image_url";

	private ImageView bannerImageView;
	private int index;
	private String imageURL;

	private String mContent = "???";

	public static SliderRestaurantDetailContent newInstance(int index,
			String imageURL) {
		SliderRestaurantDetailContent f = new SliderRestaurantDetailContent();

		Bundle args = new Bundle();
		args.putInt(ARGUMENT_DETAIL_INDEX, index);
		args.putString(ARGUMENT_IMAGE_DETAIL_URL, imageURL);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mContent is only replaced when a saved state holding KEY_CONTENT is present.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		// Without arguments the index is 0 and the URL empty, so a tap would open the viewer at
		// the first image.
		index = getArguments() != null ? getArguments().getInt(
				ARGUMENT_DETAIL_INDEX) : 0;
		imageURL = getArguments() != null ? getArguments().getString(
				ARGUMENT_IMAGE_DETAIL_URL) : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container no view is returned, so no tap handler is set and no image is loaded.
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.restaurant_detail_slider_content,
				container, false);
		bannerImageView = (ImageView) view.findViewById(R.id.slide_content);
		// The listener sits on the root view, so a tap anywhere on the page opens the viewer, not
		// just one on the image.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both casts need the host to be RestaurantDetailsActivity; any other host throws
				// ClassCastException on tap.
				Intent intent = new Intent(
						((RestaurantDetailsActivity) getActivity())
								.getApplicationContext(),
						RestaurantDetailsViewImageActivity.class);
				// The list goes under ListImage and this page's position under PositionSelected,
				// so the viewer opens at the tapped image.
				intent.putStringArrayListExtra("ListImage",
						((RestaurantDetailsActivity) getActivity())
								.getListImage());
				intent.putExtra("PositionSelected", index);
				// Started from the activity, so its onActivityResult gets GALLERY_REQUEST with the
				// page last shown.
				getActivity().startActivityForResult(intent,
						RestaurantDetailsActivity.GALLERY_REQUEST);
			}
		});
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

}
