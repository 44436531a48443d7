/*
 * Builds a header of the filter menu together with its entries. The constructor always produces
 * the support-services group with two unchecked entries, and any other group is made by
 * overwriting id, name and list afterwards through the setters.
 */
package com.ellenix.model;

import android.content.Context;

import com.ellenix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A header of the restaurant filter menu with its entries. A new group is the support-services
 * group (id 0) with its delivery and online-ordering entries; the server categories group
 * (id 1) is made from it by setting id, name and list.
 */
public class GroupCategory {
    private int idGroup;
    private String nameGroupCategory;
    private List<Category> listCategory;

    /**
     * Entries are added delivery first and online ordering second, so index 0 is delivery and
     * index 1 is online ordering. Both keep id 0 because setId is never called on them.
     */
    public GroupCategory(Context context) {
        idGroup = 0;
        // The name is read from string resources once, in the language the context has at
        // construction, and is not refreshed later.
        nameGroupCategory = context.getString(R.string.sliding_menu_servcie_suport);
        listCategory = new ArrayList<Category>();

        Category delivery = new Category();
        delivery.setName(context.getString(R.string.sliding_menu_delivery));
        delivery.setCheck(false);
        listCategory.add(delivery);

        Category onlineOrdering = new Category();
        onlineOrdering.setName(context.getString(R.string.sliding_menu_online_ordering));
        onlineOrdering.setCheck(false);
        listCategory.add(onlineOrdering);
    }

    public int getIdGroup() {
        return idGroup;
    }

    public void setIdGroup(int idGroup) {
        this.idGroup = idGroup;
    }

    public String getNameGroupCategory() {
        return nameGroupCategory;
    }

    public void setNameGroupCategory(String nameGroupCategory) {
        this.nameGroupCategory = nameGroupCategory;
    }

    public List<Category> getListCategory() {
        return listCategory;
    }

    /**
     * Replaces the two default entries completely; the list passed in is stored, not copied.
     */
    public void setListCategory(List<Category> listCategory) {
        this.listCategory = listCategory;
    }
}
