/*
 * A list dialog of locations where a single tap makes the choice: LocationOptionAdapter reports
 * the tapped location, the dialog forwards it with the option string it was built with and closes.
 * The window is screen width minus 20 px on each side, like the other option dialogs. Cancel
 * closes without calling the listener.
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
import com.ellenix.adapter.LocationOptionAdapter;
import com.ellenix.model.Location;
import com.ellenix.util.SystemUtil;

import java.util.List;

/**
 * Lists the locations; a tap reports the location with the option tag given to the constructor
 * (e.g. "Direct" or "Share") and closes the dialog.
 */
public class DialogLocationOption extends Dialog {
	/**
	 * The option LocationOptionAdapter reports a tap with; the dialog passes its own tag on.
	 */
	public static String LOCATION_OPTION = "location_option";

	private View mContent;
	private Activity mContext;
	private List<Location> listLocation;
	private QuestionLocation listener;
	private String option;
	/**
	 * Pixels, not dp; e.g. a 720 px wide screen gives a 680 px dialog.
	 */
	private int offsetX = 20;

	public DialogLocationOption(Activity context, List<Location> listLocation, QuestionLocation listener, String option) {
		super(context);
		// Requested in the constructor because window features must come before setContentView in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mContext = context;
		this.listLocation = listLocation;
		this.listener = listener;
		this.option = option;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContent = factory.inflate(R.layout.dialog_location_option, null);
		setUpView(mContent);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		setContentView(mContent, params);

		WindowManager.LayoutParams param = getWindow().getAttributes();
		Point size = SystemUtil.getScreenSize(mContext);
		// Set on the window after setContentView; width is screen width minus twice offsetX.
		param.width = size.x - offsetX * 2;
		getWindow().setAttributes(param);
	}

	private void setUpView(View view) {
		ListView list = (ListView) view.findViewById(R.id.dialog_location_list);
		LocationOptionAdapter adapter = new LocationOptionAdapter(mContext, listLocation);
		adapter.optionLocation(new LocationOptionAdapter.onClickItemLocation() {

			@Override
			public void onClick(Location location, String tag) {
				if (listener != null) {
					listener.btnClick(location, option);
				}
				// The listener runs first, then the dialog closes.
				dismiss();
			}
		});
		list.setAdapter(adapter);

		Button cancel = (Button) view.findViewById(R.id.dialog_location_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes without any callback, so the caller hears nothing when the user backs
				// out.
				dismiss();
			}
		});
	}

	public interface QuestionLocation {

		public void btnClick(Location location, String option);
	}
}
