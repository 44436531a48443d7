/*
 * Shows a single-choice list of Location entries, each row giving the address, then city, state
 * and zip code, then an optional phone number on separate lines. A check icon shows only on the
 * entry whose isChecked flag is set. A row click clears isChecked on every entry, sets it on the
 * clicked row's entry and redraws the list.
 */
package com.ellenix.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.manage.Theme;
import com.ellenix.model.Location;

import java.util.List;

public class LocationAdapter extends ArrayAdapter<Location> {
	
	private List<Location>listLocation;
	private Activity mContext;

	public LocationAdapter(Activity context, List<Location> objects) {
		super(context, R.layout.dialog_item_location_selection, objects);
		this.mContext = context;
		this.listLocation = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;

		if (convertView == null) {

			convertView = mContext.getLayoutInflater().inflate(R.layout.dialog_item_location_selection, null);
			holder = new Holder();
			
			holder.title = (TextView) convertView.findViewById(R.id.location_name);
			holder.selected = (ImageView) convertView.findViewById(R.id.location_choice);
			
			Theme.setTypeface(holder.title, Theme.Style.NORMAL);

			convertView.setTag(holder);

		} else {

			holder = (Holder) convertView.getTag();
		}

		final Location location = listLocation.get(position);
		
		// GONE rather than INVISIBLE, so unchecked rows leave no empty space for the icon.
		holder.selected.setVisibility(location.isChecked ? View.VISIBLE : View.GONE);
		// Each field is HTML-escaped before Html.fromHtml, so a character such as & or < in the
		// data shows literally and only the <br /> tags added here break lines. With no phone, the
		// text is "address<br />city, state zip".
		final String address = String.format("%s<br />%s, %s %s%s", TextUtils.htmlEncode(location.address),
		    TextUtils.htmlEncode(location.city),
		    TextUtils.htmlEncode(location.state),
		    TextUtils.htmlEncode(location.zipcode),
		    TextUtils.isEmpty(location.phone) ? "" : ("<br />" + TextUtils.htmlEncode(location.phone)));
		
		holder.title.setText(Html.fromHtml(address));

		// A resource id serves as the tag key, which keeps it apart from the Holder stored in the
		// plain tag; it is rewritten on each bind because a recycled row moves to a new position.
		convertView.setTag(R.string.app_name, position);

		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				for (Location l : listLocation) {
					l.isChecked = false;
				}
				
				// Reads the position back from the clicked view, so it matches the row's latest
				// binding.
				int position = (Integer) v.getTag(R.string.app_name);
				listLocation.get(position).isChecked = true;
        notifyDataSetChanged();
			}
		});

		return convertView;
	}

	static class Holder {

		TextView title;
		ImageView selected;
	}
}
