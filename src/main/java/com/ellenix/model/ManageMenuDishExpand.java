/*
 * Menu category with public fields that supports a shallow clone.
 */
package com.ellenix.model;

import java.util.List;

/**
 * One category group of a restaurant menu.
 */
public class ManageMenuDishExpand implements Cloneable {
    public String id;
    public String categoryName;
    /**
     * Sort key, ascending.
     */
    public int order;
    public List<Dish> listMenuDish;

    /**
     * Shallow copy: the clone shares the dish list.
     */
    @Override
    public ManageMenuDishExpand clone() throws CloneNotSupportedException {
        // Cannot throw here, because the class implements Cloneable.
        return (ManageMenuDishExpand) super.clone();
    }
}
