/*
 * Customer block of a past order. All fields are text except the delivery time, which is a long.
 * The ASAP flag stays raw text until isAsap interprets it. Every field is set and read only
 * through the plain accessors here, with no checks.
 */
package com.ellenix.model;

/**
 * Customer block ("order_info") of a past order.
 */
public class OrderInfo {
    private String fullName;
    private String address;
    private String zipCode;
    private String email;
    private String state;
    private String city;
    private String country;
    private String phone;
    /**
     * Milliseconds.
     */
    private long dateDelevery;
    /**
     * Raw text; only isAsap reads it.
     */
    private String asap;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getDateDelevery() {
        return dateDelevery;
    }

    /**
     * The server sends date_delivery in seconds, as the app submits it; it is kept in
     * milliseconds for DateUtil.getStringTime.
     */
    public void setDateDelevery(long dateDelevery) {
        this.dateDelevery = dateDelevery;
    }

    /**
     * The raw "flag_asap" text: "true" or "1" means ASAP.
     */
    public boolean isAsap() {
        // For example "TRUE" and "1" give true, while "0", "yes" and null give false. Null is
        // handled because both equality calls return false for it.
        return "true".equalsIgnoreCase(asap) || "1".equals(asap);
    }

    public void setAsap(String asap) {
        this.asap = asap;
    }
}
