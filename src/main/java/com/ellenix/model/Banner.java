/*
 * Holds the values of one home-pager banner as they were set. Image, restaurant id and restaurant
 * name can be read back through getters, and the type can only be tested through isRestaurant.
 */
package com.ellenix.model;

/**
 * One banner of the home pager (api/banner/list).
 */
public class Banner {
    /**
     * Value of "type" for a banner that belongs to a restaurant; only those open the restaurant.
     */
    public static final String TYPE_RESTAURANT = "restaurant";

    private String id;
    private String image;
    private String orderDate;
    /**
     * Raw type text; it is never read directly, only compared in isRestaurant.
     */
    private String type;
    private String restaurantId;
    private String restaurantName;
    private String title;

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Compares without regard to case, so "Restaurant" also matches. A type that was never set is
     * null, and equalsIgnoreCase(null) is false, so such a banner counts as not a restaurant.
     */
    public boolean isRestaurant() {
        return TYPE_RESTAURANT.equalsIgnoreCase(type);
    }
}
