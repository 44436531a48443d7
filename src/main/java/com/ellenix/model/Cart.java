/*
 * Flat record of one cart line with the values of its restaurant and location copied in. The
 * public fields are written directly, while the getters and setters read or write the same fields.
 * The dish instance and extras hang off the line as objects, and the quantity and price stay text
 * for the caller to parse.
 */
package com.ellenix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One order_foods row of a restaurant location, with the restaurant values copied in. totalCost
 * is the unit price including extras and totalBuy the quantity, both as text.
 */
public class Cart {
    /**
     * Public fields and getters reach the same storage, so a direct write shows through the getter
     * at once.
     */
    public String id;
    public String restaurant_id;
    public String restaurantName;
    /**
     * An int, while restaurant_id is a String, so comparing the two ids needs a conversion.
     */
    public int location_id;
    public String location_name;
    /**
     * Fee, minimum and tax default to 0.0 when the line is built without them.
     */
    public double delivery_fee;
    public double minDelivery;
    public double tax;
    public String currency;
    /**
     * choice_delivery: 0 = pickup, 1 = delivery.
     */
    public int orderType;
    public String dish_id;
    /**
     * Text as given; parsing it and handling null or non-numeric text is left to the reader.
     */
    public String totalBuy;
    public String totalCost;
    public String totalPromotion;
    public String instrucstion;

    private String delevery;
    private String dishName;
    private String thumb;
    /**
     * null until setDishInstance is called; getDishInstance can return null.
     */
    private DishDetailInstance dishInstance;
    /**
     * Empty until setDishExtras, so callers can take size() without a null check.
     */
    private List<DishDetailExtras> dishExtras = new ArrayList<DishDetailExtras>();

    public String getId() {
        return id;
    }

    public String getRestaurant_id() {
        return restaurant_id;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public double getDelivery_fee() {
        return delivery_fee;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDish_id() {
        return dish_id;
    }

    public String getTotalBuy() {
        return totalBuy;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public String getTotalPromotion() {
        return totalPromotion;
    }

    public String getInstrucstion() {
        return instrucstion;
    }

    public void setDelevery(String delevery) {
        this.delevery = delevery;
    }

    public String getDishName() {
        return dishName;
    }

    public void setDishName(String dishName) {
        this.dishName = dishName;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public DishDetailInstance getDishInstance() {
        return dishInstance;
    }

    public void setDishInstance(DishDetailInstance dishInstance) {
        this.dishInstance = dishInstance;
    }

    public List<DishDetailExtras> getDishExtras() {
        return dishExtras;
    }

    /**
     * Stores the given list itself, not a copy. Passing null replaces the empty default, after
     * which size() on getDishExtras() throws.
     */
    public void setDishExtras(List<DishDetailExtras> dishExtras) {
        this.dishExtras = dishExtras;
    }
}
