/*
 * Shows each category name as a single text row, inflating dish_list_category_item only for new
 * views and caching its TextView in a Holder tag. The list passed in is the same one ArrayAdapter
 * keeps, so getView reads the entries the base class counts.
 */
package com.ellenix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.manage.Theme;

import java.util.List;

public class ItemsCategoryAdapter extends ArrayAdapter<String> {
	private final Activity activity;
	private final List<String> listCategory;

	public ItemsCategoryAdapter(Activity activity, List<String> list) {
		super(activity, R.layout.dish_list_category_item, list);
		this.activity = activity;
		this.listCategory = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		Holder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.dish_list_category_item, null);
			holder = new Holder();
			holder.categoryName = (TextView) convertView
					.findViewById(R.id.category_name);
			Theme.setTypeface(holder.categoryName, Theme.Style.NORMAL);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Reads the held list directly; position comes from the base count, so it stays in range
		// while the list is unchanged.
		holder.categoryName.setText(listCategory.get(position));

		return convertView;
	}

	static class Holder {
		TextView categoryName;
	}

}
