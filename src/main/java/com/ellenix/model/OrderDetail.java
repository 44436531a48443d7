/*
 * Holds the detail of one past order. The restaurant values are strings, the delivery flags are
 * converted from text into booleans, and the customer block and dish lines sit in separate
 * objects. Fields can be overwritten at any time through the setters.
 */
package com.ellenix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of one past order (api/order/detail). The restaurant fields are rewritten after a
 * re-order response.
 */
public class OrderDetail {
    /**
     * Percent when discountType is 0, otherwise an amount.
     */
    public double discount;
    /**
     * Example: discount 10 with discountType 0 means 10 percent; with discountType 1, an amount of
     * 10.
     */
    public int discountType;
    public boolean isPaid;
    /**
     * null when the order's location was deleted.
     */
    public Location location;
    /**
     * A float, while fee, tax and currency are text.
     */
    public float restaurantMinDelivery;

    private String id;
    private int status;
    private String orderCode;
    /**
     * Milliseconds.
     */
    private long orderDate;
    /**
     * "pick_up" for pickup; anything else is delivery.
     */
    private String orderType;
    private String totalPrice;
    private String restaurantId;
    private String restaurantName;
    private String restaurantFee;
    private String restaurantTax;
    private String restaurantCurrency;
    private String restaurantThumb;
    /**
     * Written only by setDelivery, which converts text; there is no boolean setter.
     */
    private boolean delevery;
    private boolean restaurantDelivery;
    /**
     * null until setOrderInfo is called.
     */
    private OrderInfo orderInfo;
    /**
     * Starts empty so an order without dishes can be iterated safely.
     */
    private List<ReOrderDish> listReOrderDish = new ArrayList<ReOrderDish>();

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public long getOrderDate() {
        return orderDate;
    }

    /**
     * The server sends order_date in seconds (as in the order list); it is kept in milliseconds
     * for DateUtil.getStringTime.
     */
    public void setOrderDate(long orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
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

    public String getRestaurantFee() {
        return restaurantFee;
    }

    public void setRestaurantFee(String restaurantFee) {
        this.restaurantFee = restaurantFee;
    }

    public void setRestaurantTax(String restaurantTax) {
        this.restaurantTax = restaurantTax;
    }

    public String getRestaurantCurrency() {
        return restaurantCurrency;
    }

    public void setRestaurantCurrency(String restaurantCurrency) {
        this.restaurantCurrency = restaurantCurrency;
    }

    public String getRestaurantThumb() {
        return restaurantThumb;
    }

    public void setRestaurantThumb(String restaurantThumb) {
        this.restaurantThumb = restaurantThumb;
    }

    public boolean isDelevery() {
        return delevery;
    }

    /**
     * The "can_deliver" text: "1" or "true" means the restaurant delivers.
     */
    public void setDelivery(String delivery) {
        // Example: "1" and "TRUE" give true, while "0", "yes" and null give false. Null is handled
        // because both equality calls return false for it.
        this.delevery = "1".equals(delivery) || "true".equalsIgnoreCase(delivery);
    }

    public boolean isRestaurantDelivery() {
        return restaurantDelivery;
    }

    /**
     * Same text and rule as setDelivery.
     */
    public void setRestaurantDelivery(String restaurantDelivery) {
        this.restaurantDelivery = "1".equals(restaurantDelivery) || "true".equalsIgnoreCase(restaurantDelivery);
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public List<ReOrderDish> getListReOrderDish() {
        return listReOrderDish;
    }

    /**
     * Stores the given list itself; null replaces the empty default.
     */
    public void setListReOrderDish(List<ReOrderDish> listReOrderDish) {
        this.listReOrderDish = listReOrderDish;
    }
}
