/*
 * Dish record used in lists. Some fields are public and some private, and the public ones are also
 * behind getters and setters that write the same field. Prices stay text, and the promotion fields
 * are meaningful only together: a price plus an expiry in seconds.
 */
package com.ellenix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A dish as listed in a menu or in the favourites (the full detail is DishDetail). Without a
 * running promotion promotionPrice stays null or "".
 */
public class Dish {
    /**
     * Writing the public field and calling the setter change the same value.
     */
    public String name;
    public String description;
    public String currency;
    public String thumb;
    public String promotionPrice;
    /**
     * Seconds since the epoch.
     */
    public long promotionExpiration;
    /**
     * JSON text of each tag object ({"name", "index"}).
     */
    public List<String> listTags = new ArrayList<String>();
    /**
     * Position inside the category being built by ItemActivity.
     */
    public int index;
    /**
     * Set for favourites read from the database only.
     */
    public int location_id;

    private String id;
    /**
     * Text, like promotionPrice, so comparing or adding the two needs parsing first.
     */
    private String price;
    private String calories;
    private String restaurantId;
    private String restaurantName;
    private String delivery;
    private String order;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public long getPromotionExpiration() {
        return promotionExpiration;
    }

    public void setPromotionExpiration(long promotionExpiration) {
        this.promotionExpiration = promotionExpiration;
    }

    /**
     * Accepts an ArrayList only, not any List. It stores the given list itself, and null replaces
     * the empty default.
     */
    public void setListTags(ArrayList<String> listTags) {
        this.listTags = listTags;
    }

    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
