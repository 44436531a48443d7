/*
 * A single banner page. It reads its position and image URL from the arguments bundle, inflates a
 * layout holding an ImageView and loads the URL into it through the shared ImageLoader. Taps are
 * reported to the host activity when that activity is a HomeActivity. Build it with newInstance so
 * the arguments exist: onCreate reads them, onCreateView finds the image view, and onViewCreated,
 * which runs after it, uses that view.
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
import com.ellenix.ui.HomeActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class SliderContent extends Fragment {

	/**
	 * Keys shared by newInstance, which writes the arguments, and onCreate, which reads them;
	 * renaming only one side loses the value.
	 */
	private static final String ARGUMENT_INDEX = "index";
	private static final String ARGUMENT_IMAGE_URL = "image_url";

	private ImageView bannerImageView;
	private int index;
	private String imageURL;

	public static SliderContent newInstance(int index, String imageURL) {
		SliderContent f = new SliderContent();
		Bundle args = new Bundle();
		args.putInt(ARGUMENT_INDEX, index);
		args.putString(ARGUMENT_IMAGE_URL, imageURL);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the index defaults to 0 and the URL to an empty string.
		index = getArguments() != null ? getArguments().getInt(ARGUMENT_INDEX)
				: 0;
		imageURL = getArguments() != null ? getArguments().getString(
				ARGUMENT_IMAGE_URL) : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container no view is returned, so onViewCreated does not run and bannerImageView
		// stays null.
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.slider_content, container, false);
		bannerImageView = (ImageView) view.findViewById(R.id.slide_content);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Images are cached in memory and on disk, decoded as RGB_565 and downsampled by a power
		// of two to keep memory use low.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(imageURL, bannerImageView,
				defaultOptions);
		bannerImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The isInstance check avoids a ClassCastException in other hosts; there the tap
				// is ignored. The index passed on is the list index, not the page number.
				if(HomeActivity.class.isInstance(getActivity())){
					((HomeActivity)getActivity()).bannerOnclick(index);
				}
			}
		});
	}
}
