/*
 * Mutable holder that links a map marker id to the restaurant and display values shown for it.
 */
package com.ellenix.model;

import com.google.android.gms.maps.model.Marker;

/**
 * What the map info window shows for one restaurant marker.
 */
public class MultiMarkerOptions {
    private String id;
    /**
     * Has a setter only; it is stored by reference.
     */
    private Marker marker;
    /**
     * null until setRestaurant is called, so getRestaurant may return null.
     */
    private Restaurant restaurant;
    /**
     * Thumbnail URL.
     */
    private String resource;
    /**
     * Number of reviews.
     */
    private int reviewsCount;
    /**
     * Rating; 0 or less hides it.
     */
    private double rating;

    public void setId(String id) {
        this.id = id;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public int getReviewsCount() {
        return reviewsCount;
    }

    public void setReviewsCount(int reviewsCount) {
        this.reviewsCount = reviewsCount;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }
}
