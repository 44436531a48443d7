/*
 * Shows a category list under a styled header, with a search box above it. Category taps and
 * search text go to the host activity when that host is an ItemActivity. onCreateView builds the
 * list and its adapter, and onViewCreated wires up the search box and its button. setData later
 * refills that same list. Typing swaps the button icon between search and remove. Tapping the
 * button empties the box, which sends an empty filter through the same watcher.
 */
package com.ellenix.ui.items;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.adapter.ItemsCategoryAdapter;
import com.ellenix.manage.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment item category
 * 
 */
public class ItemCategoryFragment extends Fragment {

	private List<String> listCategory;
	private ItemsCategoryAdapter categoryAdapter;
	private TextView categoryHeader;
	private ListView listViewCategory;

	private EditText edtSearchItems;
	private ImageButton btnClearSearch;

	public static ItemCategoryFragment newInstance() {
		return new ItemCategoryFragment();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dish_list_category, null);
		// A new list is made on every onCreateView and handed to the adapter, so setData and
		// getListCategory act on exactly what the list view shows; setData therefore needs
		// onCreateView to have run first.
		listCategory = new ArrayList<String>();
		categoryHeader = (TextView) view.findViewById(R.id.category_header);
		listViewCategory = (ListView) view.findViewById(R.id.list_category);

		categoryAdapter = new ItemsCategoryAdapter(getActivity(), listCategory);
		listViewCategory.setAdapter(categoryAdapter);
		listViewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				// The instanceof test is false when the fragment is detached or hosted by another
				// activity, so such taps are dropped.
				if (getActivity() instanceof ItemActivity) {
					((ItemActivity) getActivity()).categoryOnclick(position);
				}
			}
		});
		Theme.setTypeface(categoryHeader, Theme.Style.MEDIUM);

		return view;

	}

	public void setData(List<String> category) {
		// Refills in place rather than replacing the reference, because the adapter keeps this
		// list; passing ["A", "B"] leaves exactly those two rows.
		listCategory.clear();
		listCategory.addAll(category);
		categoryAdapter.notifyDataSetChanged();
	}

	public List<String> getListCategory() {
		return listCategory;
	}

	/* search view */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		edtSearchItems = (EditText) view.findViewById(R.id.search_item);
		btnClearSearch = (ImageButton) view
				.findViewById(R.id.action_search_item);

		edtSearchItems.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					btnClearSearch
							.setImageResource(R.drawable.ic_filter_restaurant_search);
				} else {
					btnClearSearch
							.setImageResource(R.drawable.ic_action_remove);
				}

				// The text is trimmed before it is sent, so "  soup " filters by "soup", while a
				// box holding only spaces sends "" yet still shows the remove icon.
				if (getActivity() instanceof ItemActivity) {
					((ItemActivity) getActivity()).filterDataListItems(s
							.toString().trim());
				}
			}
		});

		btnClearSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edtSearchItems.setText("");
			}
		});
	}
}
