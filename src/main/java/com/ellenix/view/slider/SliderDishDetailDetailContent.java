/*
 * Inline dish image page hosted by ItemDetailsActivity. It loads one image URL into its ImageView
 * and, when tapped, opens ItemDetailsViewImageActivity with the host's whole image list and this
 * page's position. onCreate takes the position and URL from the arguments set by newInstance,
 * onCreateView inflates the layout and installs the tap handler, and onViewCreated starts the
 * image load. mContent is saved and restored under KEY_CONTENT.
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
import com.ellenix.ui.items.ItemDetailsActivity;
import com.ellenix.ui.items.ItemDetailsViewImageActivity;
import com.ellenix.ui.restaurant.RestaurantDetailsActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class SliderDishDetailDetailContent extends Fragment {

	private static final String KEY_CONTENT = "TestFragment:Content";

	/**
	 * Keys used by newInstance to write the arguments and by onCreate to read them.
	 */
	private static final String ARGUMENT_DETAIL_INDEX = "res_detail_index";
	private static final String ARGUMENT_IMAGE_DETAIL_URL = "res_detail_image_url";

	private ImageView bannerImageView;
	private int index;
	private String imageURL;

	private String mContent = "???";

	public static SliderDishDetailDetailContent newInstance(int index,
			String imageURL) {
		SliderDishDetailDetailContent f = new SliderDishDetailDetailContent();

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
		// Without arguments the index is 0, so a tap would open the viewer at the first image.
		index = getArguments() != null ? getArguments().getInt(
				ARGUMENT_DETAIL_INDEX) : 0;
		imageURL = getArguments() != null ? getArguments().getString(
				ARGUMENT_IMAGE_DETAIL_URL) : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container there is no view, no tap handler and no image load.
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.restaurant_detail_slider_content,
				container, false);
		bannerImageView = (ImageView) view.findViewById(R.id.slide_content);
		// The listener is on the root view rather than the image, so a tap anywhere on the page
		// opens the viewer.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both casts need the host to be ItemDetailsActivity; any other host throws
				// ClassCastException on tap.
				Intent intent = new Intent(
						((ItemDetailsActivity) getActivity())
								.getApplicationContext(),
						ItemDetailsViewImageActivity.class);
				// The viewer gets the full list under ListImage and this page's position under
				// PositionSelected, so it can start at the tapped image and page through the rest.
				intent.putStringArrayListExtra("ListImage",
						((ItemDetailsActivity) getActivity()).getListImage());
				intent.putExtra("PositionSelected", index);
				// Started from the activity with GALLERY_REQUEST, which ItemDetailsActivity
				// matches to show the page the viewer was left at.
				getActivity().startActivityForResult(intent,
						RestaurantDetailsActivity.GALLERY_REQUEST);
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Same image options as the other slider pages: memory and disk cache, RGB_565,
		// power-of-two downsampling.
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
