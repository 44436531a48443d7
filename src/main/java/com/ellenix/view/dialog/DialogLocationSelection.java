/*
 * A single-choice list dialog of locations whose selection lives in the isChecked flags of the
 * passed Location objects. LocationAdapter sets those flags on taps; OK scans the list for the
 * first checked location and hands it to btnOkClick. Both buttons call the listener before
 * dismissing, and the window is screen width minus 20 px on each side.
 */
package com.ellenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.ellenix.R;
import com.ellenix.adapter.LocationAdapter;
import com.ellenix.model.Location;
import com.ellenix.util.SystemUtil;

import java.util.List;

/**
 * Single choice of a location. OK reports the checked location, or null when none is checked;
 * Cancel reports nothing chosen. Both close the dialog.
 */
public class DialogLocationSelection extends Dialog {
	private View mContent;
	private Activity mContext;
	private List<Location> listLocation;
	private LocationSelection listener;
	/**
	 * Pixels, not dp; the dialog is 40 px narrower than the screen.
	 */
	private int offsetX = 20;

	public DialogLocationSelection(Activity context, List<Location> listLocation, LocationSelection listener) {
		super(context);
		// Requested in the constructor because window features must come before setContentView in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mContext = context;
		this.listLocation = listLocation;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContent = factory.inflate(R.layout.dialog_location_selection, null);
		setUpView(mContent);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		setContentView(mContent, params);

		WindowManager.LayoutParams param = getWindow().getAttributes();
		Point size = SystemUtil.getScreenSize(mContext);
		// For example a 1080 px wide screen gives a 1040 px wide dialog.
		param.width = size.x - offsetX * 2;
		getWindow().setAttributes(param);
	}

	private void setUpView(View view) {
		// The adapter checks the tapped location itself and keeps exactly one checked.
		ListView list = (ListView) view.findViewById(R.id.dialog_location_list);
		list.setAdapter(new LocationAdapter(mContext, listLocation));

		Button ok = (Button) view.findViewById(R.id.dialog_location_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Location checked = null;
				// Takes the first checked location in list order; a location already checked when
				// the dialog opened counts too.
				for (Location location : listLocation) {
					if (location.isChecked) {
						checked = location;
						break;
					}
				}
				if (listener != null) {
					// Receives null when no location is checked.
					listener.btnOkClick(checked);
				}
				dismiss();
			}
		});

		Button cancel = (Button) view.findViewById(R.id.dialog_location_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// btnCancleClick lets the caller tell Cancel apart from an OK with nothing
				// checked, which arrives as null.
				if (listener != null) {
					listener.btnCancleClick();
				}
				dismiss();
			}
		});
	}

	public interface LocationSelection {

		public void btnOkClick(Location location);

		public void btnCancleClick();
	}
}
