/*
 * Shows a list of image URLs as a grid of square cells in a dialog nearly as wide as the screen.
 * Tapping a cell stores its position and dismisses the dialog, while Cancel dismisses it and
 * leaves the selection as it was. The constructor sets no title and a transparent background
 * before any content exists. onCreate inflates the layout, sets up the grid and buttons, and then
 * widens the window.
 */
package com.ellenix.util.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.ellenix.R;
import com.ellenix.util.SystemUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Picks one of the screen's images for sharing. A tap keeps its index and closes the dialog; the
 * caller reads getGalleryImageSelected when the dialog is dismissed (-1 when nothing was picked).
 */
public class DialogGallery extends Dialog {
	private View mContent;
	private Activity mContext;
	private ArrayList<String> listImages;
	private int gallerySelected = -1;
	/**
	 * Pixels, not dip, left clear on each side; e.g. a 1080 px wide screen gives a 1040 px dialog.
	 */
	private int offsetX = 20;

	public DialogGallery(Activity context, ArrayList<String> listImages) {
		super(context);
		// Must be requested before setContentView, which onCreate calls later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mContext = context;
		this.listImages = listImages;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContent = factory.inflate(R.layout.dialog_gallery, null);
		setUpView(mContent);
		// MATCH_PARENT here is replaced by the explicit width set below.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		setContentView(mContent, params);

		WindowManager.LayoutParams param = getWindow().getAttributes();
		Point size = SystemUtil.getScreenSize(mContext);
		// Set after setContentView, so the width written back to the window attributes is the one
		// that takes effect.
		param.width = size.x - offsetX * 2;
		getWindow().setAttributes(param);
	}

	private void setUpView(View view) {
		// 100 dip per cell converted to pixels, e.g. 300 px at density 3.0; final so the adapter's
		// getView can read it.
		final int cellSize = (int) (100 * mContext.getResources().getDisplayMetrics().density);
		GridView grid = (GridView) view.findViewById(R.id.dialog_gallery_grid);
		// Resource id 0 works because getView is overridden and never inflates a layout.
		grid.setAdapter(new ArrayAdapter<String>(mContext, 0, listImages) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused as an ImageView, and a new one is made only when there
				// is nothing to recycle.
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(mContext);
					image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				ImageLoader.getInstance().displayImage(getItem(position), image);
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Stored before dismiss so a dismiss listener already reads the picked position.
				gallerySelected = position;
				dismiss();
			}
		});

		Button cancel = (Button) view.findViewById(R.id.dialog_gallery_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves gallerySelected unchanged: -1 on a new dialog, but a dialog shown again
				// after a pick still holds the old index.
				dismiss();
			}
		});
	}

	/**
	 * Index into the image list of the picked image, or -1.
	 */
	public int getGalleryImageSelected() {
		return gallerySelected;
	}
}
