/*
 * Search state the restaurant screen keeps between searches. It holds the device position, the map
 * centre, the delivery and order flags, the chosen categories as a JSON array and the result
 * total. equalsWith decides whether new filter values match the stored ones.
 */
package com.ellenix.model;

import org.json.JSONArray;

/**
 * Search state of the restaurant screen: device position, map centre, filters and the total of
 * the last search.
 */
public class LocationInfo {
    /**
     * Map camera centre; 0 until the camera reported one.
     */
    public double centerLat;
    public double centerLng;

    private double lat;
    private double lng;
    /**
     * Kept as ints and compared with == in equalsWith.
     */
    private int delivery;
    private int order;
    private int total;
    /**
     * Starts as an empty array, so an empty filter matches before any category was set.
     */
    private JSONArray jsonCategory = new JSONArray();

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getDelivery() {
        return delivery;
    }

    public void setDelivery(int delivery) {
        this.delivery = delivery;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public JSONArray getJsonCategory() {
        return jsonCategory;
    }

    public void setJsonCategory(JSONArray jsonCategory) {
        this.jsonCategory = jsonCategory;
    }

    /**
     * True when the categories (same ids in the same order), delivery and order flags are the
     * stored ones.
     */
    public boolean equalsWith(JSONArray jsonCategory, int delivery, int order) {
        // Compares the JSON text of the two arrays, so [1,2] against [2,1] is false, and 1 against
        // "1" also differs. A null array argument throws NullPointerException on toString.
        return this.jsonCategory.toString().equals(jsonCategory.toString()) && this.delivery == delivery && this.order == order;
    }
}
