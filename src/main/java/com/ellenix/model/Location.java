/*
 * A restaurant branch held in public fields. It formats its address through two methods, the full
 * form built from the short one.
 */
package com.ellenix.model;

import java.util.List;

/**
 * One branch of a restaurant.
 */
public class Location {
    public int id;
    public int restaurant_id;
    public String name;
    public String phone;
    public String address;
    public String city;
    public String state;
    public String zipcode;
    public String country;
    public double lat;
    public double lng;
    /**
     * 0 = pay at pickup/delivery only, 1 = both, 2 = pay now only.
     */
    public int checkoutPay;
    public boolean isOpening;
    /**
     * Working-hours lines joined with "\n".
     */
    public String workingHours;
    /**
     * Working-hours lines, e.g. "Everyday 07:00-22:00".
     */
    public List<String> hourParser;
    public boolean isChecked;

    /**
     * "address, city, state zipcode".
     */
    public String shortLocationAddress() {
        // String.format prints a null field as the text "null", so a branch without a city shows
        // "null" in that place.
        return String.format("%s, %s, %s %s", address, city, state, zipcode);
    }

    /**
     * "address, city, state zipcode, country".
     */
    public String fullLocationAddress() {
        // Reuses shortLocationAddress, so the two forms always agree on their common part.
        return String.format("%s, %s", shortLocationAddress(), country);
    }
}
