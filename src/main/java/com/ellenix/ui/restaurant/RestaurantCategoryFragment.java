/*
 * Builds the filter list shown in the sliding menu: a local group of service toggles plus a group
 * of categories fetched from the server, shown in an expandable list under a search box. The
 * delivery toggle's starting state comes from a static flag set by newInstance. onViewCreated
 * creates the list, adds the local group, binds the adapter and only then starts the request. When
 * the response arrives, the callback either replaces the categories of the existing non-zero
 * group, if the list already has two groups, or appends a new group with id 1. The host activity
 * reads the list and the search text through the public getters.
 */
package com.ellenix.ui.restaurant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.adapter.CategoryAdapter;
import com.ellenix.manage.Theme;
import com.ellenix.model.Category;
import com.ellenix.model.GroupCategory;
import com.ellenix.service.ServiceManager;
import com.ellenix.util.ParserUtility;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

import java.util.ArrayList;
import java.util.List;

public class RestaurantCategoryFragment extends Fragment {
    /**
     * Static, so it is shared by every instance. A fragment that the system recreates without
     * calling newInstance reads whatever value was set last.
     */
    private static boolean isDelivery = false;

    public static RestaurantCategoryFragment newInstance(boolean delivery) {
        isDelivery = delivery;
        return new RestaurantCategoryFragment();
    }

    private CategoryAdapter categoryAdapter;
    private ExpandableListView listViewCategory;
    private List<GroupCategory> listCategory;
    private EditText searchCategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.restaurant_category, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchCategory = (EditText) view.findViewById(R.id.search_category);
        Theme.setTypeface(searchCategory, Theme.Style.NORMAL);
        // A fresh list is created each time the view is built, so the local group added next is
        // always first. The adapter wraps this same list instance, so later additions appear after
        // notifyDataSetChanged.
        listCategory = new ArrayList<GroupCategory>();
        initGroupSupportService();
        listViewCategory = (ExpandableListView) view.findViewById(R.id.list_category);
        categoryAdapter = new CategoryAdapter(getActivity(), listCategory);
        listViewCategory.setAdapter(categoryAdapter);
        searchCategory.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action or Enter closes the menu through the host, which must be a
                // RestaurantActivity. Other editor actions come without a key event. Returning
                // false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Turning off focusability drops the field's focus before the host toggles the
                    // menu.
                    searchCategory.setFocusable(false);
                    ((RestaurantActivity) getActivity()).toggle();
                    // Re-enable click events on EditText
                    searchCategory.setFocusable(true);
                    searchCategory.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        searchCategory.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button shows the search icon while the field is empty and the remove icon
                // once text is typed.
                if (TextUtils.isEmpty(searchCategory.getText().toString())) {
                    ((ImageButton) RestaurantCategoryFragment.this.getView().findViewById(R.id.action_search)).setImageResource(R.drawable.ic_filter_restaurant_search);

                } else {
                    ((ImageButton) RestaurantCategoryFragment.this.getView().findViewById(R.id.action_search)).setImageResource(R.drawable.ic_action_remove);
                }

            }
        });
        view.findViewById(R.id.action_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher above, which switches the icon back to
                // search.
                searchCategory.setText("");

            }
        });
        getListCategory();
    }

    /**
     * Returns the trimmed text, so "  pizza " gives "pizza" and whitespace-only input gives "". It
     * must not be called before onViewCreated, because searchCategory is assigned there.
     */
    public String getKeySearch() {
        String keySearch = searchCategory.getText().toString().trim();
        if (TextUtils.isEmpty(keySearch)) {
            keySearch = "";
        }
        return keySearch;
    }

    /**
     * The group built from the activity supplies its own categories. Only the first one whose name
     * matches the delivery string is set from isDelivery. It relies on listCategory already being
     * created in onViewCreated.
     */
    private void initGroupSupportService() {
        GroupCategory groupSupport = new GroupCategory(getActivity());
        for (Category category : groupSupport.getListCategory()) {
            if (category.getName().equals(getString(R.string.sliding_menu_delivery))) {
                category.setCheck(isDelivery);
                break;
            }
        }
        if (listCategory != null) {
            listCategory.add(groupSupport);
        }

    }

    /**
     * Returns the same list the adapter shows, not a copy, so changes made through it affect the
     * displayed rows.
     */
    public List<GroupCategory> getListCategories() {
        return listCategory;
    }

    private void getListCategory() {
        ServiceManager.getListCategory(new AsyncCallback() {

            @Override
            public void onComplete(HttpResponse httpResponse) {

                // A null response is routed to onError, which does nothing.
                if (httpResponse == null) {
                    onError(null);
                } else {
                    String response = httpResponse.getBodyAsString();
                    try {
                        // A size of 2 means the fetched group is already present. The loop swaps
                        // fresh parsed categories into the first group whose id is not 0.
                        // Otherwise a group with id 1 is appended: a list of size 1 on the first
                        // response grows to 2, so a later response into the same list takes the
                        // replace branch.
                        if (listCategory.size() == 2) {
                            for (GroupCategory group : listCategory) {
                                if (group.getIdGroup() != 0) {
                                    group.getListCategory().clear();
                                    group.setListCategory(ParserUtility.parserListCategory(response));
                                    break;
                                }
                            }
                        } else {
                            GroupCategory group = new GroupCategory(getActivity());
                            group.setIdGroup(1);
                            group.setNameGroupCategory(getString(R.string.sliding_menu_food_country));
                            group.setListCategory(ParserUtility.parserListCategory(response));
                            listCategory.add(group);
                        }
                        // Any exception thrown above skips this refresh and is not reported.
                        categoryAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }

            }

            @Override
            public void onError(Exception e) {
            }
        });
    }
}
