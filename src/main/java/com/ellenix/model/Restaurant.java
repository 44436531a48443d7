/*
 * Holds one restaurant's data: plain public fields for the basics and the chosen location, and
 * private fields behind getters and setters for details, images and Yelp data. The delivery and
 * order flags arrive as text and are turned into booleans by their setters. Those flags, together
 * with merchantType, promotion and countCoupon, later pick the badge and the map pin. Several
 * fields start at -1, true or "" so that data not yet loaded can be told apart from a real value.
 */
package com.ellenix.model;

import com.ellenix.Constants;
import com.ellenix.LOCApplication;
import com.ellenix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A restaurant (one location of it in search results). The public fields are the same data as
 * their getters and setters.
 */
public class Restaurant {
    public String id;
    public String name;
    public String phone;
    public String address;
    public String city;
    public String state;
    public String zipcode;
    public String country;
    public String currency;
    public String thumbURL;
    /**
     * 0.0 until set, which is itself a real coordinate, so it cannot mark a missing position.
     */
    public double lat;
    public double lng;
    public boolean canDelivery;
    public boolean canOrder;
    /**
     * Open unless a parser or the chosen location says otherwise (a stored favourite doesn't know).
     */
    public boolean isOpening = true;
    /**
     * true once the full details are loaded.
     */
    public boolean hasInfo;
    /**
     * Chosen location; -1 = none.
     */
    public int location_id = -1;
    /**
     * Constants.MERCHANT_TYPE_*; -1 when unknown.
     */
    public int merchantType = -1;
    /**
     * Number of coupons; -1 when unknown.
     */
    public int countCoupon = -1;
    public float minDelivery;
    /**
     * Tax percent.
     */
    public float tax;
    public String workingHours;
    /**
     * Opening-hours lines; null until set, which is why getHourParser warns of null.
     */
    public List<String> hourParser;
    /**
     * Both collections start empty rather than null, so callers can iterate or look up without a
     * null check; this class never fills them or keeps the list and the map in step.
     */
    public List<Location> listLocation = new ArrayList<Location>();
    public HashMap<Integer, Location> hashLocation = new HashMap<Integer, Location>();

    private String shortName;
    private String description;
    private String tags;
    /**
     * Miles.
     */
    private double distance;
    private double totalDishes;
    private double canPickup;
    /**
     * Read only through isPromotion, which treats any positive value as a promotion and 0 or a
     * negative value as none.
     */
    private double promotion;
    private float deliveryFee;
    private List<String> images;
    private String yelpId;
    private double yelpRating;
    private int yelpReviewsCount;
    /**
     * Starts as "" rather than null so getRestaurantLink can go into share text before the details
     * load; setYelpUrl(null) would undo that.
     */
    private String yelpUrl = "";
    private String yelpMobileUrl;
    private List<ReviewsYelp> listReviewsYelp;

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

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * "address, city, state zipcode" on one line.
     */
    public String getFullAddress() {
        // String.format prints a null part as the word "null", e.g. only an address set gives "1
        // Main St, null, null null".
        return String.format("%s, %s, %s %s", address, city, state, zipcode);
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getThumbURL() {
        return thumbURL;
    }

    public void setThumbURL(String thumbURL) {
        this.thumbURL = thumbURL;
    }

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

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getTotalDishes() {
        return totalDishes;
    }

    public void setTotalDishes(double totalDishes) {
        this.totalDishes = totalDishes;
    }

    public boolean isCanDelivery() {
        return canDelivery;
    }

    /**
     * Takes the "can_deliver" text of the API ("1"/"0" or "true"/"false") or the "1"/"0" text of
     * the database.
     */
    public void setCanDelivery(String canDelivery) {
        // null and any other text, such as "yes" or "2", give false; "1" must match exactly, while
        // "TRUE" passes because of the case-insensitive test.
        this.canDelivery = "1".equals(canDelivery) || "true".equalsIgnoreCase(canDelivery);
    }

    public boolean isCanOrder() {
        return canOrder;
    }

    /**
     * Same rule as setCanDelivery.
     */
    public void setCanOrder(String canOrder) {
        this.canOrder = "1".equals(canOrder) || "true".equalsIgnoreCase(canOrder);
    }

    public void setCanPickup(double canPickup) {
        this.canPickup = canPickup;
    }

    public boolean isPromotion() {
        return promotion > 0;
    }

    public void setPromotion(double promotion) {
        this.promotion = promotion;
    }

    public float getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(float deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public void setTax(float tax) {
        this.tax = tax;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Tags joined with ", ".
     */
    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getWorkingHours() {
        return workingHours;
    }

    /**
     * May be null or empty.
     */
    public List<String> getHourParser() {
        return hourParser;
    }

    public void setHourParser(List<String> hourParser) {
        this.hourParser = hourParser;
    }

    public String getYelpId() {
        return yelpId;
    }

    public void setYelpId(String yelpId) {
        this.yelpId = yelpId;
    }

    public double getYelpRating() {
        return yelpRating;
    }

    public void setYelpRating(double yelpRating) {
        this.yelpRating = yelpRating;
    }

    public int getYelpReviewsCount() {
        return yelpReviewsCount;
    }

    public void setYelpReviewsCount(int yelpReviewsCount) {
        this.yelpReviewsCount = yelpReviewsCount;
    }

    public void setYelpUrl(String yelpUrl) {
        this.yelpUrl = yelpUrl;
    }

    public String getYelpMobileUrl() {
        return yelpMobileUrl;
    }

    public void setYelpMobileUrl(String yelpMobileUrl) {
        this.yelpMobileUrl = yelpMobileUrl;
    }

    /**
     * The restaurant's page (yelp_url) for the share texts; "" when not loaded.
     */
    public String getRestaurantLink() {
        return yelpUrl;
    }

    /**
     * null when the detail response could not be read up to the reviews.
     */
    public List<ReviewsYelp> getListReviewsYelp() {
        return listReviewsYelp;
    }

    public void setListReviewsYelp(List<ReviewsYelp> listReviewsYelp) {
        this.listReviewsYelp = listReviewsYelp;
    }

    /**
     * Badge next to the phone badge: delivery or pickup.
     */
    public int getDrawableRestaurant() {
        // Falls back to the pickup badge whenever delivery is off, even when canOrder is also
        // false.
        return canDelivery ? R.drawable.delivery_icon : R.drawable.pickup_icon;
    }

    /**
     * Map pin from LOCApplication.typeMarker: by merchant type, and for restaurants by delivery,
     * pickup (online order) or no order; the promotion variant when the restaurant has a
     * promotion or coupons.
     */
    public int getPinRestaurant() {
        // The base indices are even (0, 2, 4, 6, 8, 10) and the promotion variant of each sits one
        // above it, so typeMarker must hold at least 12 entries.
        int index;
        switch (merchantType) {
        case Constants.MERCHANT_TYPE_FOOD_TRUCK:
            index = 6;
            break;
        case Constants.MERCHANT_TYPE_PRODUCE:
            index = 8;
            break;
        case Constants.MERCHANT_TYPE_CATERING:
            index = 10;
            break;
        // Any other merchantType, including -1 (unknown), counts as a restaurant; delivery is
        // tested before online order.
        default:
            if (canDelivery) {
                index = 0;
            } else if (canOrder) {
                index = 4;
            } else {
                index = 2;
            }
            break;
        }
        // A countCoupon of -1 (unknown) counts as no coupons, like 0; e.g. a delivery restaurant
        // with countCoupon 3 moves from index 0 to 1.
        if (isPromotion() || countCoupon > 0) {
            index++;
        }
        return LOCApplication.typeMarker[index];
    }
}
