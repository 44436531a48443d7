/*
 * Shows Location entries as plain rows with no selection state: address, city, state and zip code,
 * plus a phone line when one is present. Clicking a row hands that row's Location and
 * DialogLocationOption.LOCATION_OPTION to the callback set through optionLocation or the public
 * onClickItem field. The adapter itself changes nothing on click.
 */
package com.ellenix.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.manage.Theme;
import com.ellenix.model.Location;
import com.ellenix.view.dialog.DialogLocationOption;

import java.util.List;

public class LocationOptionAdapter extends ArrayAdapter<Location> {
	
	private List<Location>listLocation;
	private Activity mContext;
	
	/**
	 * Receives the Location that was tapped together with an option string telling the listener
	 * which action was requested.
	 */
	public interface onClickItemLocation {
		public void onClick(Location location, String option);
	}
	/**
	 * Public and also set by optionLocation; both write the same single slot, so the latest
	 * assignment replaces any earlier listener.
	 */
	public onClickItemLocation onClickItem;
	
	public LocationOptionAdapter(Activity context, List<Location> objects) {
		super(context, R.layout.dialog_item_location_option, objects);
		this.mContext = context;
		this.listLocation = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;

		if (convertView == null) {

			convertView = mContext.getLayoutInflater().inflate(R.layout.dialog_item_location_option, null);
			holder = new Holder();
			
			holder.title = (TextView) convertView.findViewById(R.id.location_name);
			
			Theme.setTypeface(holder.title, Theme.Style.NORMAL);

			convertView.setTag(holder);

		} else {

			holder = (Holder) convertView.getTag();
		}

		final Location location = listLocation.get(position);
		
		// Fields are HTML-escaped so only the inserted <br /> tags act as markup when
		// Html.fromHtml builds the styled text.
		final String address = String.format("%s<br />%s, %s %s%s", TextUtils.htmlEncode(location.address),
		    TextUtils.htmlEncode(location.city),
		    TextUtils.htmlEncode(location.state),
		    TextUtils.htmlEncode(location.zipcode),
        TextUtils.isEmpty(location.phone) ? "" : ("<br />" + TextUtils.htmlEncode(location.phone)));
		
		holder.title.setText(Html.fromHtml(address));
		
		convertView.setTag(R.string.app_name, position);

		// The listener captures this bind's Location, so a recycled row always reports the entry
		// it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clicks made before a listener is registered are ignored.
				if (onClickItem != null) {
					onClickItem.onClick(location, DialogLocationOption.LOCATION_OPTION);
				}
				
			}
		});

		return convertView;
	}

	static class Holder {

		TextView title;
	}
	
	public void optionLocation(onClickItemLocation onclickLocation) {
		this.onClickItem = onclickLocation;
	}
}
