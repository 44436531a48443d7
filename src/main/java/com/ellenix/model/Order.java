/*
 * Orders-screen row whose kind, Current or History, is fixed by the constructor. The remaining
 * values are filled through setters, with the paid flag and location id held as public fields.
 */
package com.ellenix.model;

/**
 * A row of the orders screen: a current order from the cart database or a past order from the
 * server.
 */
public class Order {
    public enum OrderType {
        Current,
        History
    }

    /**
     * false by default.
     */
    public boolean isPaid;
    public int location_id;

    private OrderType type;
    /**
     * An int, while restaurant_id is a String.
     */
    private int id;
    private String restaurant_id;
    private String nameRes;
    private String orderCode;
    private String currency;
    private String thumb;
    /**
     * Milliseconds.
     */
    private long time;
    /**
     * A double, so sums of costs can carry floating-point rounding.
     */
    private double cost;
    private int totalDishes;
    /**
     * A raw int code, kept unchanged.
     */
    private int status;
    private boolean delever;

    /**
     * No setter exists for type, so an order cannot move between Current and History after it is
     * built. Passing null leaves getType returning null.
     */
    public Order(OrderType type) {
        this.type = type;
    }

    public OrderType getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRestaurant_id() {
        return restaurant_id;
    }

    public void setRestaurant_id(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

    public String getNameRes() {
        return nameRes;
    }

    public void setNameRes(String nameRes) {
        this.nameRes = nameRes;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public int getTotalDishes() {
        return totalDishes;
    }

    public void setTotalDishes(int totalDishes) {
        this.totalDishes = totalDishes;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isDelever() {
        return delever;
    }

    public void setDelever(boolean delever) {
        this.delever = delever;
    }
}
