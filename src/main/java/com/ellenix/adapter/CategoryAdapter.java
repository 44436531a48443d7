/*
 * Feeds an ExpandableListView with groups of categories, each group holding its own list of
 * Category children shown as a name and a check mark. Both row kinds reuse old rows through small
 * holder objects kept as view tags, so inflation and view lookups happen only when no old row is
 * passed in. Tapping a child row flips that Category's check flag and calls notifyDataSetChanged,
 * so the list rebuilds its rows and the check marks redraw. Each group is expanded as its header
 * is drawn.
 */
package com.ellenix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.manage.Theme;
import com.ellenix.model.Category;
import com.ellenix.model.GroupCategory;

import java.util.List;

/**
 * List Adapter for Category
 */
public class CategoryAdapter extends BaseExpandableListAdapter {

    /**
     * Activity whose inflater builds the rows and whose resources supply the service group name
     * compared in getGroupView.
     */
    private final Activity context;
    /**
     * The constructor keeps the caller's list, so check flags toggled here change the caller's
     * Category objects too.
     */
    private List<GroupCategory> listCategory;

    public CategoryAdapter(Activity context, List<GroupCategory> listCategory) {
        this.context = context;
        this.listCategory = listCategory;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the group first, then the child inside that group's own list; an out-of-range
        // position throws from List.get.
        GroupCategory groupFood = this.listCategory.get(groupPosition);

        return groupFood.getListCategory().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View view = convertView;
        ChildViewHolder childViewHolder;

        // A row is inflated only when there is no recycled view; otherwise the holder saved in the
        // tag gives back the same name and check views.
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.category_expand_item, null);

            childViewHolder = new ChildViewHolder();
            childViewHolder.nameFood = (TextView) view.findViewById(R.id.category_name);
            childViewHolder.check = (ImageView) view.findViewById(R.id.category_check);

            view.setTag(childViewHolder);
        } else
            childViewHolder = (ChildViewHolder) view.getTag();

        Theme.setTypeface(childViewHolder.nameFood, Theme.Style.NORMAL);

        if (groupPosition >= 0 && groupPosition < this.listCategory.size()) {
            final Category child = (Category) this.getChild(groupPosition, childPosition);
            if (child == null) {
                return view;
            }

            childViewHolder.nameFood.setText(child.getName());
            // INVISIBLE rather than GONE keeps the check icon's space in the row either way.
            if (child.isCheck())
                childViewHolder.check.setVisibility(View.VISIBLE);
            else
                childViewHolder.check.setVisibility(View.INVISIBLE);

            // A new listener is set on every bind, so a recycled row toggles the Category it shows
            // now, not one it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (child != null) {
                        child.setCheck(!child.isCheck());

                        // The listener changes only the model flag; rebuilding the rows is what
                        // updates the icon.
                        CategoryAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listCategory != null ? listCategory.get(groupPosition).getListCategory().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listCategory != null ? listCategory.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return listCategory != null ? listCategory.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        GroupViewHolder groupViewHolder;

        if (view == null) {
            LayoutInflater inflater = this.context.getLayoutInflater();

            view = inflater.inflate(R.layout.category_expand_header, null);

            groupViewHolder = new GroupViewHolder();
            groupViewHolder.imgGroup = (ImageView) view.findViewById(R.id.header_img_category);
            groupViewHolder.nameGroup = (TextView) view.findViewById(R.id.header_txt_category);

            view.setTag(groupViewHolder);
        } else {

            groupViewHolder = (GroupViewHolder) view.getTag();
        }

        Theme.setTypeface(groupViewHolder.nameGroup, Theme.Style.MEDIUM);

        if (groupPosition >= 0 && groupPosition < this.listCategory.size()) {
            final GroupCategory group = (GroupCategory) this.getGroup(groupPosition);
            groupViewHolder.nameGroup.setText(group.getNameGroupCategory());

            // Only a group whose name matches the service string resource, ignoring case, gets the
            // services icon; any other group gets the food-country icon.
            if (group.getNameGroupCategory().equalsIgnoreCase(context.getString(R.string.sliding_menu_servcie_suport)))
                groupViewHolder.imgGroup.setImageResource(R.drawable.ic_filter_restaurant_services);
            else
                groupViewHolder.imgGroup.setImageResource(R.drawable.ic_filter_restaurant_foodcountry);
        }

        // The parent is cast to ExpandableListView, and each group is expanded as its header is
        // built, so a group the user collapses opens again once its header is rebuilt.
        ExpandableListView eLV = (ExpandableListView) parent;
        eLV.expandGroup(groupPosition);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable in the list itself; toggling is done by the click listener
        // set on each row in getChildView.
        return false;
    }

    static class GroupViewHolder {
        protected ImageView imgGroup;
        protected TextView nameGroup;
    }

    static class ChildViewHolder {
        protected ImageView check;
        protected TextView nameFood;
    }
}
